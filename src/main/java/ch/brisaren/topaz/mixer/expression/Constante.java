/*
 * Holds a fixed string that evaluate returns unchanged for any context; Expression uses it for
 * every function argument after the first.
 */
package ch.brisaren.topaz.mixer.expression;

public class Constante implements Evaluable {

    private String value = null;

    public Constante(String value) {
        super();
        this.value = value;
    }

    @Override
    public String evaluate(EvaluationContext anEvalContext) {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

}
