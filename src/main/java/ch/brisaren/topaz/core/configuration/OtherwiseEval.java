package ch.brisaren.topaz.core.configuration;

import ch.brisaren.topaz.core.TopazSystemConfiguration;
import ch.brisaren.topaz.datajuicer.DocumentData;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <pre>
 * Evaluates an unconditional block ("otherwise" or "doc-selection" element): its nested "when" conditions, its
 * nested "otherwise" and its own "doc-id" actions.
 * 
 * In the XML configuration file:
 *  <otherwise>
 *    <when attribute="foo" operator="eq" value="bar">
 *      <doc-id action="set">value</doc-id>
 *    </when>
 *    <otherwise>
 *      <doc-id action="set">other</doc-id>
 *    </otherwise>
 *  </otherwise>
 * 
 * </pre>
 */
class OtherwiseEval {
    private List actions = null;

    private OtherwiseEval otherwise = null;

    private List subConditions = null;

    /**
     * <pre>
     * Read and prepare recursive <code>when/otherwise/doc-id</code> elements from
     * the given XML element.
     * 
     * If the element contains several <code>otherwise</code>, none of them is used.
     * 
     * </pre>
     * 
     * @param anOtherwiseElement
     */
    OtherwiseEval(Element anOtherwiseElement) {
        // The element must not be null; its children are read directly.
        List subWhens = TopazSystemConfiguration.getChildElements(anOtherwiseElement, "when");
        if (subWhens.size() > 0) {
            subConditions = new ArrayList(subWhens.size());
            ConditionEval.readSubWhens(subWhens, subConditions);
        }

        List allOtherwises = TopazSystemConfiguration.getChildElements(anOtherwiseElement, "otherwise");
        // With two or more otherwise children none is built, so the block behaves as if it had
        // none.
        if (allOtherwises.size() > 1) {
            // several <otherwise> elements: none of them is used.
        }

        if (allOtherwises.size() == 1) {
            otherwise = new OtherwiseEval((Element) allOtherwises.get(0));
        }

        List docIdActions = TopazSystemConfiguration.getChildElements(anOtherwiseElement, "doc-id");
        if (docIdActions.size() > 0) {
            actions = new ArrayList();
        }

        for (int i = 0; i < docIdActions.size(); i++) {
            Element tmpActionEl = (Element) docIdActions.get(i);
            actions.add(new DocSelectionAction(tmpActionEl));
        }
    }

    /**
     * <pre>
     * Eval conditions if they exist.
     * 
     * </pre>
     * 
     * @param document
     * @param actionsContainer
     */
    void eval(DocumentData document, List actionsContainer) {
        // the "otherwise" runs unless a sub condition matches.
        boolean shouldExecOtherwise = true;

        // No test guards this block, unlike ConditionEval: it always contributes. With no sub
        // conditions the flag stays true, so a nested otherwise runs.
        if (subConditions != null) {
            for (int i = 0; i < subConditions.size(); i++) {
                ConditionEval tmpCondition = (ConditionEval) subConditions.get(i);

                // any matching sub condition clears the flag.
                shouldExecOtherwise &= !tmpCondition.eval(document, actionsContainer);
            }
        }

        // not eval-ed by other eval => execute it.
        if (shouldExecOtherwise && (otherwise != null)) {
            otherwise.eval(document, actionsContainer);
        }

        // perform our own actions, if any.
        if (actions != null) {
            // Added last, after the actions from the when conditions and the nested otherwise, so
            // a "set" here overrides them.
            actionsContainer.addAll(actions);
        }
    }
}
