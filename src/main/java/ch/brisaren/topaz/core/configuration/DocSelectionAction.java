package ch.brisaren.topaz.core.configuration;

import ch.brisaren.topaz.core.TopazSystemConfiguration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class DocSelectionAction {
    static final int ACTION_SET = 1;

    static final int ACTION_CONCAT = 2;

    /** no document should be produced. */
    static final int ACTION_NODOC = 3;

    static final String NODOC_VALUE = "*";

    // 0: unknown action, actOn then returns null.
    private int action = 0;

    private String value = "";

    /**
     * <pre>
     *  Initialise DocSelectionAction à l'aide d'un Element. 
     *  L'Element doit contenir une action et une valeur à traiter, par ex.
     *  <doc-id action="set">valeur</doc-id>
     * </pre>
     * 
     * @param anElement
     */
    DocSelectionAction(Element anElement) {
        // Action names are matched exactly; a missing or unknown action leaves action at 0.
        String anAction = TopazSystemConfiguration.getAttribute(anElement, "action");

        Node node = TopazSystemConfiguration.getFirstTextNode(anElement);
        String aValue = null;
        if (node != null) {
            aValue = node.getNodeValue();
        }
        init(anAction, aValue);
    }

    /**
     * <pre>
     * Initialise l'objet DocSelectionAction à l'aide de 2 donnés spécifiques 
     * </pre>
     * 
     * @param anAction
     * @param aValue
     */
    private void init(String anAction, String aValue) {
        if ("set".equals(anAction)) {
            action = ACTION_SET;
        } else if ("concat".equals(anAction)) {
            action = ACTION_CONCAT;
        } else if ("nodoc".equals(anAction)) {
            action = ACTION_NODOC;
        }

        // value is null when the element has no text.
        value = aValue;
    }

    /**
     * <pre>
     *  Applique l'action à l'identifiant courant:
     *  
     *  set = remplace par la valeur
     *  concat = ajoute la valeur
     *  nodoc = aucun document (NODOC_VALUE)
     * 
     * </pre>
     * 
     * @param aString
     * @return
     */
    String actOn(String aString) {
        // Actions are folded in order starting from "": set "A" then concat "_FR" gives "A_FR".
        // After nodoc gives "*", a later concat still appends to it.
        String result = null;

        switch (action) {
            case ACTION_SET:
                result = value;
            break;

            case ACTION_CONCAT:
                result = aString + value;
            break;

            case ACTION_NODOC:
                result = NODOC_VALUE;
            break;

            default:
            // Unknown action: null goes to the next action as aString.
            break;
        }

        return result;
    }
}
