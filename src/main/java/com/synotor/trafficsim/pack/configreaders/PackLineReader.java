package com.synotor.trafficsim.pack.configreaders;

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

        //No properties, only identifier
        if (split.length == 1) {
            return null;
        }

        return split;
    }

    public void readLine(String fileName, String line);
    public void beginRead();
    public void endRead();
    public boolean isFinished();
}
