/*
 * Evaluates each argument to a string and then calls, by reflection, the static STDFunctions
 * method with this node's name and that number of String parameters.
 */
package ch.brisaren.topaz.mixer.expression;

import java.lang.reflect.InvocationTargetException;

class Function implements Evaluable {

    private Evaluable[] arguments = null;

    private String name = null;

    Function(String aName, Evaluable[] _arguments) {
        name = aName;
        arguments = _arguments;

        if (arguments == null) {
            arguments = new Evaluable[0];
        }
    }

    @Override
    public String evaluate(EvaluationContext anEvalContext) {
        String result = null;

        try {
            Object[] params = new Object[arguments.length];
            // Every parameter type is String, so the argument count picks the overload: one
            // argument selects remLineWhenBlank(String), and two select remLineWhenBlank(String,
            // String).
            Class[] methodParams = new Class[arguments.length];

            for (int i = 0; i < arguments.length; i++) {
                methodParams[i] = String.class;
                params[i] = arguments[i].evaluate(anEvalContext);
            }
            result = (String) STDFunctions.class.getDeclaredMethod(name, methodParams).invoke(null, params);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // If any reflection step fails, the stack trace is printed and result stays null, so the
        // caller receives null instead of an exception.
        return result;
    }

    @Override
    public String toString() {
        String argumentList = java.util.Arrays.toString(arguments);
        return name + "(" + argumentList.substring(1, argumentList.length() - 1) + ")";
    }

}
