/*
 * A mutable triple of three element types that is compared by the values it holds, not by
 * identity. The no-argument constructor leaves every element null for the setters to fill in
 * later.
 */
package com.synotor.cmf.util.tuples;

import java.util.Objects;

/**
 * A mutable triple; equal when all three elements are equal.
 */
public class Tuple3d<A, B, C> {

    private A first;
    private B second;
    private C third;

    /**
     * All elements start as null.
     */
    public Tuple3d() {
    }

    public Tuple3d(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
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

    public C getThird() {
        return third;
    }

    public void setThird(C third) {
        this.third = third;
    }

    @Override
    public boolean equals(Object obj) {
        // Type arguments are erased at runtime, so triples with different declared types but equal
        // elements compare equal. Objects.equals treats two null elements as equal.
        if (this == obj) return true;
        if (!(obj instanceof Tuple3d<?, ?, ?> other)) return false;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second) && Objects.equals(third, other.third);
    }

    @Override
    public int hashCode() {
        // Hashes the same three elements equals compares, so equal triples hash alike. A triple
        // changed while it is stored as a key will no longer be found.
        return Objects.hash(first, second, third);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
