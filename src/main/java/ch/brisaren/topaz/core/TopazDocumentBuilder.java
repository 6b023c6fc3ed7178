package ch.brisaren.topaz.core;

import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

/**
 * Loads documents (templates and included documents) in the office server.
 */
public final class TopazDocumentBuilder {

    /**
     * <pre>
     * Load the document at the given URL in the office server and wrap it in a TopazDocument.
     * 
     * The component context is asked of TopazSystem at each call, since restartOO replaces it.
     * </pre>
     * 
     * @param url the document's URL, e.g. file:///templates/letter.fodt
     * @return
     * @throws Exception if the document cannot be loaded
     */
    public TopazDocument buildDocumentFromUrl(String url) throws Exception {
        XComponentContext ctx = TopazSystem.getInstance().getComponentContext();
        Object desktop = ctx.getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop", ctx);
        XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, desktop);

        PropertyValue hidden = new PropertyValue();
        hidden.Name = "Hidden";
        hidden.Value = Boolean.TRUE;

        XComponent component = loader.loadComponentFromURL(url, "_blank", 0, new PropertyValue[] { hidden });
        if (component == null) {
            throw new Exception("Couldn't load document " + url + ".");
        }
        return new TopazDocument(url, component, ctx);
    }
}
