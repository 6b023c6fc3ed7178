/*
 * Holds one flavor string and a map from variable names to values, which Variable nodes read
 * during evaluation.
 */
package ch.brisaren.topaz.mixer.expression;

import java.util.HashMap;
import java.util.Map;

/**
 * Contexte d'évaluation. C'est ici que les flavors et autres sont stockées.
 */
public class EvaluationContext {

    private String flavor = null;

    /**
     * The map is untyped, but the getter casts each entry to String, so setAllVars must only
     * receive String values.
     */
    private Map vars = new HashMap();

    public String getFlavor() {
        return flavor;
    }

    /**
     * Returns null for a name that was never set.
     */
    public String getVariableValueForName(String aVarName) {
        return (String) vars.get(aVarName);
    }

    public void setFlavor(String aNewFlavor) {
        flavor = aNewFlavor;
    }

    public void setVar(String varName, String newStr) {
        vars.put(varName, newStr);
    }

    public void setAllVars(Map someVars) {
        vars.putAll(someVars);
    }

}
