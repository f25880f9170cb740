package com.synotor.trafficsim.util.java;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * Small list helpers. Every list returned is a new, modifiable ArrayList.
 */
public final class ListUtil {

    private ListUtil() {}

    /**
     * Maps each element in order.
     */
    public static <A, B> List<B> convert(List<A> list, Function<A, B> converter) {
        List<B> result = new ArrayList<>(list.size());
        for (A a : list) {
            result.add(converter.apply(a));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(List<T> list, Class<T> clazz) {
        return list.toArray((T[]) Array.newInstance(clazz, list.size()));
    }

    @SafeVarargs
    public static <T> List<T> collect(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    /**
     * True when value is a list of exactly size elements, each of them an instance of clazz.
     */
    public static <U> boolean isListOfTypeAndSize(Object value, int size, Class<U> clazz) {
        if (!(value instanceof List<?> list) || list.size() != size) return false;
        for (Object o : list) {
            if (!clazz.isInstance(o)) return false;
        }
        return true;
    }
}
