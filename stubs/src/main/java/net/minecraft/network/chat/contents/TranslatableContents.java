// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.contents.TranslatableContents): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args == null ? NO_ARGS : args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String text() {
        String format = Language.getInstance().getOrDefault(key);
        try {
            return decompose(format);
        } catch (IllegalArgumentException e) {
            return format;
        }
    }

    private String decompose(String format) {
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT_PATTERN.matcher(format);
        int argIndex = 0;
        int last = 0;
        while (matcher.find(last)) {
            int start = matcher.start();
            int end = matcher.end();
            if (start > last) {
                String literal = format.substring(last, start);
                if (literal.indexOf('%') != -1) throw new IllegalArgumentException("Invalid format: " + format);
                out.append(literal);
            }
            String type = matcher.group(2);
            String spec = format.substring(start, end);
            if ("%".equals(type) && "%%".equals(spec)) {
                out.append('%');
            } else {
                if (!"s".equals(type)) throw new IllegalArgumentException("Unsupported format: '" + spec + "'");
                String index = matcher.group(1);
                int i = index != null ? Integer.parseInt(index) - 1 : argIndex++;
                out.append(argument(i));
            }
            last = end;
        }
        if (last < format.length()) {
            String rest = format.substring(last);
            if (rest.indexOf('%') != -1) throw new IllegalArgumentException("Invalid format: " + format);
            out.append(rest);
        }
        return out.toString();
    }

    private String argument(int index) {
        if (index < 0 || index >= args.length) throw new IllegalArgumentException("Invalid index " + index + " for " + key);
        Object arg = args[index];
        if (arg instanceof FormattedText text) return text.getString();
        return arg == null ? "null" : arg.toString();
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
