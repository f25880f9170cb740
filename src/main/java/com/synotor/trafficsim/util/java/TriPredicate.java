/*
 * A functional test that takes three arguments and returns a boolean.
 */
package com.synotor.trafficsim.util.java;

@FunctionalInterface
public interface TriPredicate<T, U, V> {

    boolean test(T t, U u, V v);
}
