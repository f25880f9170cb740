// Stand-in for DataFixerUpper (Mojang, not on Maven Central): not the real thing. A small slice of what the project calls.
package com.mojang.serialization;

/** Stand-in slice of DataFixerUpper's Codec: encodes a value to a dynamic form and parses it back. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
