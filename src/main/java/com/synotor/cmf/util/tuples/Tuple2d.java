package com.synotor.cmf.util.tuples;

import java.util.Objects;

/**
 * A mutable pair. Two pairs are equal when both elements are equal, so pairs work as map keys as
 * long as they are not changed while stored.
 */
public class Tuple2d<A, B> {

    private A first;
    private B second;

    /**
     * Both elements start as null.
     */
    public Tuple2d() {
    }

    public Tuple2d(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public void setFirst(A first) {
        this.first = first;
    }

    public B getSecond() {
        return second;
    }

    public void setSecond(B second) {
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Tuple2d<?, ?> other)) return false;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
