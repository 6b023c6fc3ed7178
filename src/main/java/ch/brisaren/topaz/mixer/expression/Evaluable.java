/*
 * Contract shared by every expression node: turn an EvaluationContext into a string result.
 */
package ch.brisaren.topaz.mixer.expression;

public interface Evaluable {

    public String evaluate(EvaluationContext anEvalContext);

}
