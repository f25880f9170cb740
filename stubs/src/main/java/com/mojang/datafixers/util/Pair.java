// Stand-in for DataFixerUpper (Mojang, not on Maven Central): not the real thing. A small slice of what the project calls.
package com.mojang.datafixers.util;

/** Stand-in slice of DataFixerUpper's Pair. */
public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
