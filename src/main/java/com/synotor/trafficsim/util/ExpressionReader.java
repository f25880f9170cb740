/*
 * Evaluates an arithmetic string to a double by recursive descent, with one method for each
 * grammar level: expressions handle + and -, terms handle * and /, and factors handle signs,
 * brackets, numbers, functions and ^. A single cursor (pos, ch) in an anonymous object is shared
 * by these methods, and every syntax error becomes an IllegalArgumentException.
 * isValidDoubleExpression runs the same evaluation and reports only whether it threw.
 */
package com.synotor.trafficsim.util;

public class ExpressionReader {

    public static double readDoubleExpression(String expression) throws IllegalArgumentException {
        return eval(expression);
    }

    private static double eval(final String str) {
        return new Object() {
            // pos starts at -1 so that the first nextChar loads index 0; ch is -1 once the input
            // is used up.
            int pos = -1, ch;

            void nextChar() {
                ch = (++pos < str.length()) ? str.charAt(pos) : -1;
            }

            boolean eat(int charToEat) {
                while(ch == ' ') nextChar();
                if(ch == charToEat) {
                    nextChar();
                    return true;
                }
                return false;
            }

            double parse() {
                nextChar();
                double x = parseExpression();
                // Rejects leftover input: for "2 3" the parse stops after 2 with pos at 2, and it
                // throws "Unexpected: 3".
                if(pos < str.length())
                    throw new IllegalArgumentException("Unexpected: " + (char) ch);
                return x;
            }

            // Grammar:
            // expression = term | expression `+` term | expression `-` term
            // term = factor | term `*` factor | term `/` factor
            // factor = `+` factor | `-` factor | `(` expression `)`
            //        | number | functionName factor | factor `^` factor

            double parseExpression() {
                double x = parseTerm();
                for(;;) {
                    // The loop makes these operators left-associative: "8-3-2" gives (8-3)-2 = 3.
                    // Division by zero yields Infinity rather than an error.
                    if(eat('+')) x += parseTerm(); // addition
                    else if(eat('-')) x -= parseTerm(); // subtraction
                    else return x;
                }
            }

            double parseTerm() {
                double x = parseFactor();
                for(;;) {
                    if(eat('*')) x *= parseFactor(); // multiplication
                    else if(eat('/')) x /= parseFactor(); // division
                    else return x;
                }
            }

            double parseFactor() {
                if(eat('+')) return parseFactor(); // unary plus
                if(eat('-')) return -parseFactor(); // unary minus

                double x;
                // Spaces were already skipped by the eat calls above, so startPos points at the
                // first character of a number or name.
                int startPos = this.pos;
                if(eat('(')) { // parentheses
                    x = parseExpression();
                    if(!eat(')')) throw new IllegalArgumentException("Missing ')'");
                } else if((ch >= '0' && ch <= '9') || ch == '.') { // numbers
                    while((ch >= '0' && ch <= '9') || ch == '.') nextChar();
                    x = Double.parseDouble(str.substring(startPos, this.pos));
                } else if(ch >= 'a' && ch <= 'z') { // functions
                    while(ch >= 'a' && ch <= 'z') nextChar();
                    String func = str.substring(startPos, this.pos);
                    if(eat('(')) {
                        x = parseExpression();
                        if(!eat(')')) throw new IllegalArgumentException("Missing ')' after argument to " + func);
                    } else {
                        x = parseFactor();
                    }
                    if(func.equals("sqrt")) x = Math.sqrt(x);
                    else if(func.equals("sin")) x = Math.sin(Math.toRadians(x));
                    else if(func.equals("cos")) x = Math.cos(Math.toRadians(x));
                    else if(func.equals("tan")) x = Math.tan(Math.toRadians(x));
                    else throw new IllegalArgumentException("Unknown function: " + func);
                } else {
                    throw new IllegalArgumentException("Unexpected: " + (char) ch);
                }

                // The right side is parsed with parseFactor, which makes ^ right-associative:
                // "2^3^2" is 2^9 = 512. Unary minus binds looser, so "-2^2" is -4.
                if(eat('^')) x = Math.pow(x, parseFactor()); // exponentiation

                return x;
            }
        }.parse();
    }

    /**
     * Any exception counts as invalid. This includes the NullPointerException a null string raises
     * at str.length(), and the error for an empty string.
     */
    public static boolean isValidDoubleExpression(String expression) {
        try {
            readDoubleExpression(expression);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
