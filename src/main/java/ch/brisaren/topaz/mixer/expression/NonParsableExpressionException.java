/*
 * Checked exception whose message describes text that Expression could not parse.
 */
package ch.brisaren.topaz.mixer.expression;

public class NonParsableExpressionException extends Exception {

    private static final long serialVersionUID = 1L;

    public NonParsableExpressionException(String aMessage) {
        super(aMessage);
    }

}
