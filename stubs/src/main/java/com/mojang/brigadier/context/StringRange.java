// Stand-in for Mojang brigadier (com.mojang.brigadier.context.StringRange): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.context;

import com.mojang.brigadier.ImmutableStringReader;

/** A range of characters of the input. */
public class StringRange {
    private final int start;
    private final int end;

    public StringRange(final int start, final int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(final int pos) {
        return new StringRange(pos, pos);
    }

    public static StringRange between(final int start, final int end) {
        return new StringRange(start, end);
    }

    public static StringRange encompassing(final StringRange a, final StringRange b) {
        return new StringRange(Math.min(a.getStart(), b.getStart()), Math.max(a.getEnd(), b.getEnd()));
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String get(final ImmutableStringReader reader) {
        return reader.getString().substring(start, end);
    }

    public String get(final String string) {
        return string.substring(start, end);
    }

    public boolean isEmpty() {
        return start == end;
    }

    @Override
    public String toString() {
        return "StringRange{start=" + start + ", end=" + end + '}';
    }
}
