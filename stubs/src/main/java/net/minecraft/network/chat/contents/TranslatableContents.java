// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.contents.TranslatableContents): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

/**
 * A language key with arguments. Its text is the current language's entry for the key (the key
 * itself when there is none) with %s and %n$s replaced by the arguments and %% by %; a format that
 * does not fit its arguments gives the entry unformatted.
 */
public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args == null ? NO_ARGS : args;
    }

    @Override
    public String text() {
        String format = Language.getInstance().getOrDefault(key);
        String filled = fill(format);
        return filled != null ? filled : format;
    }

    /** The format with its placeholders replaced, or null when a placeholder does not fit the arguments. */
    private String fill(String format) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i++);
            if (c != '%') {
                out.append(c);
                continue;
            }
            if (i < format.length() && format.charAt(i) == '%') {
                out.append('%');
                i++;
                continue;
            }
            int digitsEnd = i;
            while (digitsEnd < format.length() && Character.isDigit(format.charAt(digitsEnd))) digitsEnd++;
            int argIndex;
            if (digitsEnd > i && digitsEnd < format.length() && format.charAt(digitsEnd) == '$') {
                argIndex = Integer.parseInt(format.substring(i, digitsEnd)) - 1;
                i = digitsEnd + 1;
            } else {
                argIndex = next++;
            }
            if (i >= format.length() || format.charAt(i) != 's' || argIndex < 0 || argIndex >= args.length) return null;
            i++;
            Object arg = args[argIndex];
            out.append(arg instanceof FormattedText text ? text.getString() : String.valueOf(arg));
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return "TranslatableContents " + key + " " + Arrays.toString(args);
    }
}
