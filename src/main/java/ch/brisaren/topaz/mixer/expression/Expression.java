/*
 * Parses text wrapped in %= and =% into a tree of Evaluable nodes once, in the constructor, and
 * then evaluates that tree against any EvaluationContext. removeExpressionSigns strips the
 * delimiters, and buildExpression turns the inner text into a Variable for a bare word or a
 * Function for a call. evaluate and toString both delegate to the stored tree.
 */
package ch.brisaren.topaz.mixer.expression;

public class Expression implements Evaluable {

    private static final String EXPR_END = "=%";

    private static final String EXPR_START = "%=";

    public static String removeExpressionSigns(String stringToParse) throws NonParsableExpressionException {
        int size = stringToParse.length();
        // The minimum is 2 + 2 + 1 = 5 characters, so at least one character must sit between the
        // delimiters; "%==%" is rejected as too short.
        if (size < (EXPR_START.length() + EXPR_END.length() + 1)) {
            throw new NonParsableExpressionException("expression [" + stringToParse + "] is too short.");
        }

        if (!EXPR_START.equals(stringToParse.subSequence(0, EXPR_START.length()))) {
            throw new NonParsableExpressionException("expression should start with '" + EXPR_START + "'. ("
                    + stringToParse + ")");
        }
        if (!EXPR_END.equals(stringToParse.subSequence(size - EXPR_END.length(), size))) {
            throw new NonParsableExpressionException("expression should end with '" + EXPR_END + "'. ("
                    + stringToParse + ")");
        }

        // For "%=name=%" this returns "name"; no trimming is done here, so buildExpression trims
        // afterwards.
        return stringToParse.substring(EXPR_START.length(), size - EXPR_END.length());
    }

    private Evaluable expressionTree = null;

    public Expression(String aStringToParse) throws NonParsableExpressionException {
        super();
        String nonLimitedExpression = removeExpressionSigns(aStringToParse);
        expressionTree = buildExpression(nonLimitedExpression);
    }

    private Evaluable buildExpression(String stringToParse) throws NonParsableExpressionException {
        Evaluable result = null;

        String wrkStr = stringToParse.trim();

        if (wrkStr.matches("^\\w*$")) {
            // d'abord on va checker si on est face à une variable, une constante ou une function.

            result = new Variable(wrkStr);
        } else if (wrkStr.matches("^\\w*\\([\\w,\\s-\\w]*\\)$")) {
            // Ici nous avons donc un nom de method suivi de parentheses
            String methodName = wrkStr.substring(0, wrkStr.indexOf("("));
            // Keeps everything after the first '(' and then drops the last character, the ')' the
            // regex guarantees: "f(a, 2)" gives "a, 2".
            String paramString = wrkStr.substring(wrkStr.indexOf("(") + 1);
            paramString = paramString.substring(0, paramString.length() - 1);

            Evaluable[] evaluables = null;

            if (paramString.trim().length() == 0) {
                evaluables = new Evaluable[0];
            } else {
                // The pieces are not trimmed, so "a, 2" splits into "a" and " 2", with the leading
                // space kept.
                String[] params = paramString.split(",");
                evaluables = new Evaluable[params.length];

                for (int i = 0; i < params.length; i++) {
                    // Only the first argument is looked up in the context. Later arguments are
                    // passed as literal strings, so "remLineWhenBlank(street, 40)" reads street
                    // from the context and passes " 40" as written.
                    if (i == 0) {
                        evaluables[i] = new Variable(params[i]);
                    } else {
                        evaluables[i] = new Constante(params[i]);
                    }
                }
            }

            result = new Function(methodName, evaluables);
        } else {
            // Neither a variable nor a function call: the expression stays in the document as written.
            throw new NonParsableExpressionException("We reached a forbidden place while parsing. wrkStr: [" + wrkStr + "].");
        }

        return result;

    }

    public String evaluate(EvaluationContext anEvalContext) {
        return expressionTree.evaluate(anEvalContext);
    }

    public String toString() {
        return expressionTree.toString();
    }
}
