/*
 * Evaluates an arithmetic expression string to a double using a recursive-descent parser built as
 * an anonymous object inside eval. Its cursor fields pos and ch are shared by all its parse
 * methods. parse moves to the first character, parseExpression handles + and -, parseTerm handles
 * * and /, and parseFactor handles signs, parentheses, numbers, named functions and ^, so each
 * level calls the next for tighter-binding operators. isValidDoubleExpression runs the same
 * evaluation and turns any exception into false.
 */
package com.synotor.trafficsim.util.text;

public class ExpressionReader {


    /**
     * Malformed input throws IllegalArgumentException; a bad number such as "1.2.3" throws
     * NumberFormatException, which is a subclass of it. A null string fails with
     * NullPointerException when the cursor first reads its length.
     */
    public static double readDoubleExpression(String expression) throws IllegalArgumentException {
        return eval(expression);
    }

    private static double eval(final String str) {
        return new Object() {
            // pos starts at -1 so the first nextChar lands on index 0, and ch becomes -1 once the
            // cursor passes the end.
            int pos = -1, ch;

            void nextChar() {
                ch = (++pos < str.length()) ? str.charAt(pos) : -1;
            }

            // Spaces are skipped before every token test, so "2 * 3" and "2*3" parse alike, and
            // trailing spaces are consumed by the last failed eat calls.
            boolean eat(int charToEat) {
                while (ch == ' ') nextChar();
                if (ch == charToEat) {
                    nextChar();
                    return true;
                }
                return false;
            }

            double parse() {
                nextChar();
                double x = parseExpression();
                // Anything left after a complete expression, such as the ")" in "1)", is rejected
                // rather than ignored.
                if (pos < str.length()) throw new IllegalArgumentException("Unexpected: " + (char) ch);
                return x;
            }

            // Grammar:
            // expression = term | expression `+` term | expression `-` term
            // term = factor | term `*` factor | term `/` factor
            // factor = `+` factor | `-` factor | `(` expression `)`
            //        | number | functionName factor | factor `^` factor

            double parseExpression() {
                double x = parseTerm();
                for (; ; ) {
                    if (eat('+')) x += parseTerm(); // addition
                    else if (eat('-')) x -= parseTerm(); // subtraction
                    else return x;
                }
            }

            double parseTerm() {
                double x = parseFactor();
                for (; ; ) {
                    if (eat('*')) x *= parseFactor(); // multiplication
                    else if (eat('/')) x /= parseFactor(); // division
                    else return x;
                }
            }

            double parseFactor() {
                if (eat('+')) return parseFactor(); // unary plus
                // Unary minus wraps a whole factor including its exponent, so "-2^2" yields -4.
                if (eat('-')) return -parseFactor(); // unary minus

                double x;
                // The eat calls above have already skipped spaces, so startPos marks the first
                // character of a number or function name.
                int startPos = this.pos;
                if (eat('(')) { // parentheses
                    x = parseExpression();
                    if (!eat(')')) throw new IllegalArgumentException("Missing ')'");
                } else if ((ch >= '0' && ch <= '9') || ch == '.') { // numbers
                    while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
                    x = Double.parseDouble(str.substring(startPos, this.pos));
                } else if (ch >= 'a' && ch <= 'z') { // functions
                    while (ch >= 'a' && ch <= 'z') nextChar();
                    String func = str.substring(startPos, this.pos);
                    if (eat('(')) {
                        x = parseExpression();
                        if (!eat(')')) throw new IllegalArgumentException("Missing ')' after argument to " + func);
                    } else {
                        // Without parentheses the argument is a single factor, so "sqrt 16 + 1"
                        // gives 5, not the root of 17.
                        x = parseFactor();
                    }
                    // The trig functions take degrees: "sin(90)" gives 1.0.
                    if (func.equals("sqrt")) x = Math.sqrt(x);
                    else if (func.equals("sin")) x = Math.sin(Math.toRadians(x));
                    else if (func.equals("cos")) x = Math.cos(Math.toRadians(x));
                    else if (func.equals("tan")) x = Math.tan(Math.toRadians(x));
                    else
                        throw new IllegalArgumentException("Unknown function: " + func);
                } else {
                    throw new IllegalArgumentException("Unexpected: " + (char) ch);
                }

                // The exponent is parsed as another factor, so ^ is right-associative: "2^3^2" is
                // 2^9 = 512. It also applies after a function, so "sqrt(4)^2" is 4.
                if (eat('^')) x = Math.pow(x, parseFactor()); // exponentiation

                return x;
            }
        }.parse();
    }

    public static boolean isValidDoubleExpression(String expression) {
        try {
            readDoubleExpression(expression);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
