/*
 * Evaluates boolean formulas written with not/and/or and numbered inputs. translateLogicExpression
 * turns the words into JavaScript operators and the numbers into true or false. readExpression
 * checks the result against the allowed pattern and evaluates it with the engine, which init must
 * create first.
 */
package com.synotor.trafficsim.util;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import java.util.regex.Pattern;

public class LogicExpressionReader {

    // Only the tokens produced by translateLogicExpression may reach the script engine
    private static final Pattern ALLOWED_EXPRESSION = Pattern.compile("(?:true|false|[\\s()!&|0-9])*");

    private static ScriptEngineManager scriptEngineManager;
    private static ScriptEngine scriptEngine;

    public static void init() {
        scriptEngineManager = new ScriptEngineManager();
        scriptEngine = scriptEngineManager.getEngineByName("JavaScript");
    }

    // Input number n (starting at 1) is replaced by the value of array[n - 1]
    public static String translateLogicExpression(String expression, boolean[] array) {
        expression = expression.replace("not", "!").replace("or", "||").replace("and", "&&");
        // Replaces from the highest input down so that multi-digit numbers go first: with ten
        // inputs, "10" becomes array[9]'s value before "1" is handled, instead of "1" turning "10"
        // into "true0".
        for (int i = array.length - 1; i >= 0; i--) {
            expression = expression.replace(String.valueOf(i+1), String.valueOf(array[i]));
        }
        return expression;
    }

    public static boolean readExpression(String expression) throws Exception {
        try {
            if (!ALLOWED_EXPRESSION.matcher(expression).matches()) {
                throw new IllegalArgumentException("Invalid logic expression");
            }
            return (boolean) scriptEngine.eval(expression);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Any exception, including a pattern mismatch or a non-boolean result, yields false.
     */
    public static boolean isValidExpression(String expression) {
        try {
            readExpression(expression);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

}
