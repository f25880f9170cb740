/*
 * Gives an enum wrap-around stepping through its declared constants. For example, with three
 * constants, nextRight from ordinal 2 gives ordinal 0, and nextLeft from ordinal 0 gives ordinal
 * 2.
 */
package com.synotor.trafficsim.util.java;

public interface CycleEnum<E extends Enum<E> & CycleEnum<E>> {

    default E nextRight() {
        E me = (E) this;
        E[] VALUES = me.getDeclaringClass().getEnumConstants();
        int nextOrdinal = (me.ordinal() + 1) % VALUES.length;
        return VALUES[nextOrdinal];
    }

    default E nextLeft() {
        E me = (E) this;
        E[] VALUES = me.getDeclaringClass().getEnumConstants();
        if(me.ordinal()-1 >= 0) {
            return VALUES[me.ordinal()-1];
        }
        return VALUES[VALUES.length-1];
    }
}
