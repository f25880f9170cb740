/*
 * Formats text for display. It joins collections and lines, turns enum-style ids into titles,
 * zero-pads decimal numbers, wraps text to a width reported by a caller-supplied measure, and
 * draws a coloured progress bar from '|' characters. Every method is static and builds a new
 * string or list without keeping state.
 */
package com.synotor.trafficsim.util.text;

import com.synotor.cmf.util.TextColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

public class StringUtil {


    /**
     * Items are joined with ", " in the collection's iteration order. A null stringProvider falls
     * back to toString, and an empty collection yields "".
     */
    public static <T> String listToString(Collection<T> collection, @Nullable Function<T, String> stringProvider) {
        List<T> collectionAsList = new ArrayList<T>(collection);
        String result = "";
        for (int i = 0; i < collectionAsList.size(); i++) {
            result += stringProvider != null ? stringProvider.apply(collectionAsList.get(i)) : collectionAsList.get(i).toString();

            if (i + 1 < collectionAsList.size()) {
                result += ", ";
            }
        }
        return result;
    }

    /**
     * The title an enum-style id is shown with: words split at '_', each capitalised, so
     * "STOP_AND_GO" gives "Stop And Go" and "default" gives "Default".
     */
    public static String getDefaultEnumTitle(String id) {
        String result = "";
        for (String word : id.toLowerCase().split("_")) {
            // Empty pieces from leading, trailing or doubled underscores are skipped, so "_A__B"
            // gives "A B".
            if (word.isEmpty()) continue;
            if (!result.isEmpty()) result += " ";
            result += Character.toUpperCase(word.charAt(0)) + word.substring(1);
        }
        return result;
    }

    /**
     * Pads with leading zeros before the point and trailing zeros after it, but never shortens:
     * addZeroes(3.5, 2, 3) gives "03.500", while 3.14159 with 2 decimals stays "3.14159".
     */
    public static String addZeroes(double no, int numberLengthBeforeDecimal, int numberLengthAfterDecimal) {
        String numberAsString = "" + no;
        String[] split = numberAsString.split("\\.");

        // Text that does not split into exactly two parts at '.' is returned unchanged.
        if (split.length != 2) {
            return numberAsString;
        }

        for (int i = split[0].length(); i < numberLengthBeforeDecimal; i++) {
            split[0] = "0" + split[0];
        }

        for (int i = split[1].length(); i < numberLengthAfterDecimal; i++) {
            split[1] = split[1] + "0";
        }

        return split[0] + "." + split[1];
    }

    /**
     * Lines are joined with '\n' and no trailing newline; an empty list gives "".
     */
    public static String applyLineBrakes(List<String> list) {
        String result = "";

        for (int i = 0; i < list.size(); i++) {
            result += list.get(i);
            if (i + 1 < list.size()) {
                result += "\n";
            }
        }

        return result;
    }

    /**
     * Characters collect into a word until a space moves that word into the current line. Whenever
     * the measured width of the line plus the pending word reaches maxRowWidth, the line is
     * emitted and the pending word carries over. With width as length and a maximum of 10, "hello
     * world again" gives "hello ", "world " and "again".
     */
    public static List<String> splitStringKeepAllCharsKeepWords(String input, Function<String, Integer> textWidth, float maxRowWidth) {
        List<String> result = new ArrayList<>();
        String currentString = "";
        String currentWord = "";

        boolean hasLineBreak = false;

        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];


            if (c == '\n') {
                hasLineBreak = true;


                result.add(currentString + currentWord);
                currentWord = "";
                currentString = "";
            }

            // The '\n' itself is kept as the first character of the next line.
            currentWord += c;

            /*
            split at space or when width exceeds maxRowWidth
             */
            if (c == ' ') {
                currentString += currentWord;
                currentWord = "";
            }

            // While hasLineBreak is set, 9 is subtracted from the measured width; the flag stays
            // set until the next width-triggered break.
            if (textWidth.apply(currentString + currentWord) - (hasLineBreak ? 9 : 0) >= maxRowWidth) {
                hasLineBreak = false;

                // A word too long for any line is cut mid-word, since there is no earlier text to
                // break at.
                if (currentString.isEmpty()) {
                    currentString = currentWord;
                    currentWord = "";
                }

                result.add(currentString);
                currentString = "";

            }
        }

        if (!currentWord.isEmpty() || !currentString.isEmpty()) {
            result.add(currentString + currentWord);
        }

        return result;
    }

    public static String createProgressBar(int length, int value, int maxValue, TextColor color) {
        StringBuilder sb = new StringBuilder();
        // segment is the amount each bar stands for. With length 10, maxValue 100 and value 35,
        // the switch to gray comes before the fourth bar, giving 3 coloured and 7 gray bars.
        double segment = Double.valueOf(maxValue) / Double.valueOf(length);

        sb.append(color.asString());
        boolean colorChanged = false;
        for (int i = 1; i <= length; i++) {
            // Once colorChanged is set, all remaining bars stay gray. A maxValue of 0 makes every
            // threshold 0, so a non-negative value never switches.
            if (value < (i * segment) && !colorChanged) {
                // a positive value always keeps the first segment colored
                if (value <= 0 || i != 1) {
                    sb.append(TextColor.GRAY.asString());
                    colorChanged = true;
                }
            }
            sb.append("|");
        }

        return sb.toString();
    }
}
