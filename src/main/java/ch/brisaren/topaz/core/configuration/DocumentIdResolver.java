package ch.brisaren.topaz.core.configuration;

import ch.brisaren.topaz.datajuicer.DocumentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DocumentIdResolver {
    private OtherwiseEval rootDocIdEval;
    private Map allDocSelections = new HashMap();

    /**
     * <pre>
     * Attempts to read &lt;doc-id&gt; (and anidated) elements.
     * </pre>
     * 
     * @param aConfigurationDoc Document
     */
    public DocumentIdResolver(Document aConfigurationDoc) {
        initialize(aConfigurationDoc);
    }

    private void initialize(Document aConfigurationDoc) {
        // the default selection is the doc-selection with id "*".
        Element rootConfigElement = getRootConfigElementFrom(aConfigurationDoc, "*");

        // read all actions....
        rootDocIdEval = new OtherwiseEval(rootConfigElement);

        // another selector.
        readAllDocSelections(aConfigurationDoc);
    }

    /**
     * <pre>
     * Reads all "doc-selections" from our configuration document.
     * 
     * Obviously, to be retrieved, the selections should have a given "id"
     * attribute.
     * 
     * Selections whose id is "*" are the "default" selections, and so they're
     * managed differently. Hence, we skip them.
     * 
     * </pre>
     * 
     * @param configurationDoc
     */
    private void readAllDocSelections(Document configurationDoc) {
        // Finds doc-selection elements at any depth. A missing id reads as "" here, so such
        // selections are stored under "". With repeated ids the later one replaces the earlier,
        // whereas for "*" the first one wins.
        NodeList all = configurationDoc.getElementsByTagName("doc-selection");

        for (int i = 0; i < all.getLength(); i++) {
            Element tmpEl = (Element) all.item(i);
            String idValue = tmpEl.getAttribute("id");

            if (!"*".equals(idValue)) {
                OtherwiseEval daEvaluator = new OtherwiseEval(tmpEl);

                allDocSelections.put(idValue, daEvaluator);
            }
        }
    }

    /**
     * <pre>
     * Returns the first "doc-selection" node among those in given XML Document having the provided id.
     * </pre>
     * 
     * @param configurationDoc Document
     * @param id String
     * @return Element
     */
    private Element getRootConfigElementFrom(Document configurationDoc, String id) {
        NodeList all = configurationDoc.getElementsByTagName("doc-selection");
        Element result = null;

        for (int i = 0; i < all.getLength(); i++) {
            Element tmpEl = (Element) all.item(i);

            if (id.equals(tmpEl.getAttribute("id"))) {
                result = tmpEl;

                break;
            }
        }

        return result;
    }

    /**
     * <pre>
     * Evaluates conditions and returns the &lt;doc-id&gt; name resulting from applying them 
     * as define in the XML configuration document.
     * 
     * Note the &lt;when&gt; are recursive, so a &lt;when&gt; can contain another &lt;when&gt;, and so on.
     * 
     *  @param aDocument DocumentData
     *  @return String
     * </pre>
     */
    public String getDocIdFor(DocumentData aDocument) {
        // Actions are applied in the order they were collected, starting from ""; with no
        // collected action the result is "".
        List allActions = new ArrayList();
        rootDocIdEval.eval(aDocument, allActions);

        String result = "";

        for (int i = 0; i < allActions.size(); i++) {
            DocSelectionAction tmpAction = (DocSelectionAction) allActions.get(i);

            result = tmpAction.actOn(result);
        }

        return result;
    }

    /**
     * <pre>
     * Retourne l'id qui devra être utilisé par le document, selon la doc-selection donnée.
     * Retourne null si aucune doc-selection ne porte cet id.
     * </pre>
     * 
     * @param aDocument DocumentData
     * @param docSelectionId String
     * @return String
     */
    public String getDocIdFor(DocumentData aDocument, String docSelectionId) {
        List allActions = new ArrayList();
        OtherwiseEval daEvaluator = (OtherwiseEval) allDocSelections.get(docSelectionId);

        if (daEvaluator == null) {
            // null here, as opposed to "" when the selection exists but applies no action.
            return null;
        }

        daEvaluator.eval(aDocument, allActions);

        String result = "";

        for (int i = 0; i < allActions.size(); i++) {
            DocSelectionAction tmpAction = (DocSelectionAction) allActions.get(i);
            result = tmpAction.actOn(result);
        }

        return result;
    }

}
