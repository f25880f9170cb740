package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;

import javax.annotation.Nullable;

public interface PackLineReader {

    /**
     * Returns null for lines starting with "//" and for lines with a single token; otherwise the
     * tokens before an inline comment.
     */
    public static @Nullable String[] splitLine(String line) {

        //comments
        if (line.startsWith("//")) {
            return null;
        }

        // Whitespace runs collapse to one space, e.g. "id   road_1" gives ["id", "road_1"].
        String[] split = line.replaceAll(
                "\\s+", " "
        ).trim().split(" ");

        ArrayList<String> truncatedSplit = new ArrayList<>();

        for (String s : split) {
            // A token that starts with "//" ends the line; "//" inside a token is kept.
            if (s.startsWith("//")) {
                break;
            }
            truncatedSplit.add(s);
        }

        split = new String[truncatedSplit.size()];
        for (int i = 0; i < truncatedSplit.size(); i++) {
            split[i] = truncatedSplit.get(i);
        }

        //No properties, only identifier, or no tokens before a comment
        if (split.length <= 1) {
            return null;
        }

        return split;
    }

    /**
     * The rest of the line after its key (the first token) and before an inline comment, trimmed, so
     * a value keeps its inner spaces.
     */
    public static String valueAfterKey(String line, String property) {
        return line.trim().substring(property.length()).replaceFirst("\\s+//.*", "").trim();
    }

    /**
     * Reports a line that failed to load and lets loading go on. A PackArgumentLoadingException is
     * printed as it is, so its message is kept; any other exception is printed as the cause of one
     * naming the pack, file and line.
     */
    public static void catchException(Exception e, Pack pack, String fileName, String line) {
        PackArgumentLoadingException exception;
        if (e instanceof PackArgumentLoadingException packException) {
            exception = packException;
        } else {
            exception = new PackArgumentLoadingException(pack, fileName, line);
            exception.initCause(e);
        }
        exception.printStackTrace();
    }

    /**
     * Returns the identifier if a pack may use it. A ':' would be read as the pack separator of a
     * unified id ("pack:id"), and purely numeric ids are those of custom images, so both are
     * refused with a PackArgumentLoadingException.
     */
    public static String validateIdentifier(String identifier, Pack pack, String fileName, String line) {
        if (identifier.contains(":") || MathUtil.isInteger(identifier)) {
            throw new PackArgumentLoadingException(pack, fileName, line, "Illegal identifier '" + identifier + "'.");
        }
        return identifier;
    }

    public void readLine(String fileName, String line);
    public void beginRead();
    public void endRead();
    public boolean isFinished();
}
