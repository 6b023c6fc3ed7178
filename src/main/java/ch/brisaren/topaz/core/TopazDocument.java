package ch.brisaren.topaz.core;

import ch.brisaren.topaz.datajuicer.DocumentData;
import ch.brisaren.topaz.mixer.DocumentAlreadyMixedException;
import ch.brisaren.topaz.mixer.DocumentWriteException;
import ch.brisaren.topaz.mixer.Mixer;

import com.sun.star.beans.PropertyValue;
import com.sun.star.datatransfer.XTransferable;
import com.sun.star.datatransfer.XTransferableSupplier;
import com.sun.star.frame.XController;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseable;

/**
 * A text document loaded in the office server (see TopazDocumentBuilder): the template being mixed, or a document to
 * include.
 */
public final class TopazDocument {

    private final XDispatchHelper dispatchHelper;

    private boolean mixed = false;

    private final String url;

    private final XTextDocument xTextDoc;

    TopazDocument(String anUrl, XComponent aComponent, XComponentContext ctx) throws com.sun.star.uno.Exception {
        url = anUrl;
        xTextDoc = UnoRuntime.queryInterface(XTextDocument.class, aComponent);
        if (xTextDoc == null) {
            throw new com.sun.star.uno.Exception("Document " + anUrl + " is not a text document.");
        }
        dispatchHelper = UnoRuntime.queryInterface(XDispatchHelper.class,
                ctx.getServiceManager().createInstanceWithContext("com.sun.star.frame.DispatchHelper", ctx));
    }

    /**
     * Selects the whole document and returns it as transferable content. .uno:SelectAll is dispatched three times:
     * a document that starts with a table is only wholly selected then.
     */
    public XTransferable asTransferable() {
        for (int i = 0; i < 3; i++) {
            dispatchEvent(".uno:SelectAll");
        }
        return getTransferableSupplier().getTransferable();
    }

    public void close() throws CloseVetoException {
        UnoRuntime.queryInterface(XCloseable.class, xTextDoc).close(true);
    }

    /**
     * Executes a dispatch command (e.g. ".uno:Delete") on the document's frame.
     */
    public void dispatchEvent(String aCommand) {
        XDispatchProvider provider = UnoRuntime.queryInterface(XDispatchProvider.class, getController().getFrame());
        dispatchHelper.executeDispatch(provider, aCommand, "", 0, new PropertyValue[0]);
    }

    private XController getController() {
        return xTextDoc.getCurrentController();
    }

    /**
     * The page count of the current layout: it follows every change made to the document.
     */
    public int getDocPageCount() {
        try {
            return ((Number) QI.XPropertySet(getController()).getPropertyValue("PageCount")).intValue();
        } catch (com.sun.star.uno.Exception e) {
            throw new IllegalStateException("Couldn't read the page count of " + url, e);
        }
    }

    public XTransferableSupplier getTransferableSupplier() {
        return UnoRuntime.queryInterface(XTransferableSupplier.class, getController());
    }

    public String getURL() {
        return url;
    }

    public XTextViewCursor getViewCursor() {
        return UnoRuntime.queryInterface(XTextViewCursorSupplier.class, getController()).getViewCursor();
    }

    public XTextDocument getXTextDoc() {
        return xTextDoc;
    }

    /**
     * Mix this document with the given data (see Mixer). A document is mixed once only.
     */
    public void mixWith(DocumentData data) throws Exception {
        if (mixed) {
            throw new DocumentAlreadyMixedException();
        }
        mixed = true;
        new Mixer().mix(data, this);
    }

    /**
     * Write this document as PDF at the given URL (e.g. file:///tmp/out.pdf).
     */
    public void writePdf(String pdfUrl) throws DocumentWriteException {
        PropertyValue filter = new PropertyValue();
        filter.Name = "FilterName";
        filter.Value = "writer_pdf_Export";
        try {
            UnoRuntime.queryInterface(XStorable.class, xTextDoc).storeToURL(pdfUrl, new PropertyValue[] { filter });
        } catch (com.sun.star.io.IOException e) {
            throw new DocumentWriteException("Couldn't write " + pdfUrl + ".", e);
        }
    }
}
