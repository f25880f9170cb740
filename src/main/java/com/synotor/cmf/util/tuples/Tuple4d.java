/*
 * An immutable quadruple whose four elements are fixed at construction and only read afterwards.
 * Equality and hashing go by the element values, so it stays a stable map key while its elements
 * do not change.
 */
package com.synotor.cmf.util.tuples;

import java.util.Objects;

/**
 * A quadruple; equal when all four elements are equal.
 */
public class Tuple4d<A, B, C, D> {

    private final A first;
    private final B second;
    private final C third;
    private final D fourth;

    public Tuple4d(A first, B second, C third, D fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }

    public D getFourth() {
        return fourth;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Only another Tuple4d can match, and a null element matches only null.
        if (!(obj instanceof Tuple4d<?, ?, ?, ?> other)) return false;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second)
                && Objects.equals(third, other.third) && Objects.equals(fourth, other.fourth);
    }

    @Override
    public int hashCode() {
        // Uses the same four elements as equals, so equal quadruples land in the same hash bucket.
        return Objects.hash(first, second, third, fourth);
    }
}
