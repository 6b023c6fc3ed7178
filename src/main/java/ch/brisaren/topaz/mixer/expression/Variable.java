/*
 * Looks up its name in the EvaluationContext each time it is evaluated and returns null when no
 * entry exists; toString gives the bare name.
 */
package ch.brisaren.topaz.mixer.expression;

class Variable implements Evaluable {

    private String name = null;

    Variable(String varName) {
        name = varName;
    }

    @Override
    public String evaluate(EvaluationContext anEvalContext) {
        return anEvalContext.getVariableValueForName(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
