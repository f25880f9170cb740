// Stand-in for DataFixerUpper (Mojang, not on Maven Central): not the real thing. A small slice of what the project calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;

/** Stand-in slice of DataFixerUpper's DynamicOps: building and reading one dynamic format (JSON here). */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number n);

    default T createByte(byte b) { return createNumeric(b); }
    default T createShort(short s) { return createNumeric(s); }
    default T createInt(int i) { return createNumeric(i); }
    default T createLong(long l) { return createNumeric(l); }
    default T createFloat(float f) { return createNumeric(f); }
    default T createDouble(double d) { return createNumeric(d); }

    T createString(String s);

    T createList(Stream<T> elements);

    T createMap(Map<T, T> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
}
