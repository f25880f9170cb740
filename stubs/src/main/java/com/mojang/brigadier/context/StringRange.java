// Stand-in for Mojang brigadier (com.mojang.brigadier.context.StringRange): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.context;

/** The characters from start (inclusive) to end (exclusive) of the input. */
public class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(int pos) {
        return new StringRange(pos, pos);
    }

    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    /** The smallest range holding both. */
    public static StringRange encompassing(StringRange a, StringRange b) {
        return new StringRange(Math.min(a.start, b.start), Math.max(a.end, b.end));
    }

    public int getStart() {
        return start;
    }

    public boolean isEmpty() {
        return end == start;
    }

    @Override
    public String toString() {
        return start + ".." + end;
    }
}
