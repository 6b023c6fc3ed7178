package ch.brisaren.topaz.core.configuration;

import ch.brisaren.topaz.core.TopazSystemConfiguration;
import ch.brisaren.topaz.datajuicer.DocumentData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

class ConditionEval {
    /**
     * Keeps document order, which is also the order in which these conditions add their doc-id
     * actions.
     */
    static void readSubWhens(List<Element> subWhens, List<ConditionEval> aContainer) {
        for (int i = 0; i < subWhens.size(); i++) {
            Element tmpEl = subWhens.get(i);
            aContainer.add(new ConditionEval(tmpEl));
        }
    }

    private List<DocSelectionAction> actions = null;

    private String attribute = null;

    private OtherwiseEval otherwise = null;

    private List<ConditionEval> subConditions = null;

    private String testOperator = null;

    private String testValue = null;

    /**
     * <pre>
     * Lit un node "when", extrait ses "paramètres", puis construit les entrées "when" et "otherwise" imbriquée (s'il 
     * y en a).
     * 
     * On ne recherche que les éléments enfants directs nommés "when", "otherwise" et "doc-id".
     * 
     * </pre>
     * 
     * @param aWhenElement
     */
    ConditionEval(Element aWhenElement) {
        // Missing attributes stay null; a null or unknown operator makes this condition always
        // false.
        attribute = TopazSystemConfiguration.getAttribute(aWhenElement, "attribute");
        testOperator = TopazSystemConfiguration.getAttribute(aWhenElement, "operator");
        testValue = TopazSystemConfiguration.getAttribute(aWhenElement, "value");

        List<Element> subWhens = TopazSystemConfiguration.getChildElements(aWhenElement, "when");
        if (subWhens.size() > 0) {
            subConditions = new ArrayList<ConditionEval>(subWhens.size());
            readSubWhens(subWhens, subConditions);
        }

        List<?> allOtherwises = TopazSystemConfiguration.getChildElements(aWhenElement, "otherwise");
        if (allOtherwises.size() > 1) {
            // several <otherwise> elements: none of them is used.
        }

        if (allOtherwises.size() == 1) {
            otherwise = new OtherwiseEval((Element) allOtherwises.get(0));
        }

        List<Element> docIdActions = TopazSystemConfiguration.getChildElements(aWhenElement, "doc-id");
        if (docIdActions.size() > 0) {
            actions = new ArrayList<DocSelectionAction>();
        }

        for (int i = 0; i < docIdActions.size(); i++) {
            Element tmpActionEl = docIdActions.get(i);
            actions.add(new DocSelectionAction(tmpActionEl));
        }
    }

    /**
     * <pre>
     * Returns true if our test is true with the given document.
     * 
     * That is, if $document.$attribute is $testOperator to $testValue.
     * 
     * </pre>
     * 
     * @param document
     * @return
     */
    private boolean isTrue(DocumentData document) {
        // Only "eq" is supported: an exact, case-sensitive match of the databag entry; a missing
        // key is false. The entry must be a String or the cast fails.
        if ("eq".equals(testOperator)) {
            Map<?, ?> allData = document.getDatabag();
            if (allData.containsKey(attribute)) {
                String value = (String) allData.get(attribute);
                return testValue.equals(value);
            }
        }

        return false;
    }

    /**
     * <pre>
     * Evaluate, using the given DocumentData, self, and sub conditions.
     * 
     * A condition that is true returns true, so that chains of conditions will react properly to "otherwise" 
     * tests:
     * 
     * <whens>
     *  <when attribute="foo" operator="eq" value="bar">
     *    <action/>
     *  </when>
     *  <when attribute="foo" operator="eq" value="blah">
     *    <action/>
     *  </when>
     *  <otherwise>
     *    <action/>
     *  </otherwise>
     * <whens>
     * </pre>
     * 
     * @param document DocumentData
     * @return true if eval-ed true.
     */
    boolean eval(DocumentData document, List<DocSelectionAction> actionsContainer) {
        // the "otherwise" runs unless a sub condition matches.
        boolean shouldExecOtherwise = true;

        // A false test returns false and collects nothing, not even from nested conditions or the
        // otherwise.
        if (isTrue(document)) {
            if (subConditions != null) {
                for (int i = 0; i < subConditions.size(); i++) {
                    ConditionEval tmpCondition = subConditions.get(i);

                    // any matching sub condition clears the flag.
                    shouldExecOtherwise &= !tmpCondition.eval(document, actionsContainer);
                }
            }

            // not eval-ed by other eval => execute it.
            if (shouldExecOtherwise && (otherwise != null)) {
                otherwise.eval(document, actionsContainer);
            }

            // und perform our own actions, if any.
            if (actions != null) {
                // Added after the nested actions, so these are applied last; a "set" here replaces
                // whatever the nested actions built.
                actionsContainer.addAll(actions);
            }

            return true;
        }

        return false;
    }
}
