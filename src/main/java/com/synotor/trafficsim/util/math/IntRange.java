package com.synotor.trafficsim.util.math;

/**
 * An integer range with both ends included, e.g. lanes 0 to 2. Equal ends make equal ranges.
 */
public class IntRange {

    private final int start;
    private final int end;

    private IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static IntRange from(int start, int end) {
        return new IntRange(start, end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean contains(int value) {
        return value >= start && value <= end;
    }

    /**
     * True when the two ranges share at least one value.
     */
    public boolean overlaps(IntRange other) {
        return start <= other.end && other.start <= end;
    }

    public IntRange copy() {
        return new IntRange(start, end);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof IntRange other)) return false;
        return start == other.start && end == other.end;
    }

    @Override
    public int hashCode() {
        return 31 * start + end;
    }

    @Override
    public String toString() {
        return start + " - " + end;
    }
}
