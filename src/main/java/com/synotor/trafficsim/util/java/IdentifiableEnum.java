/*
 * Lets an enum carry an integer id, and byId looks a constant up by that id.
 */
package com.synotor.trafficsim.util.java;

public interface IdentifiableEnum<E extends Enum<E> & IdentifiableEnum<E>> {

    int getId();

    static <E extends Enum<E> & IdentifiableEnum> E byId(Class<E> clazz, int id) {
        for(E e : clazz.getEnumConstants()) {
            if(e.getId() == id) {
                return e;
            }
        }
        // An unmatched id returns the first declared constant rather than null.
        return clazz.getEnumConstants()[0];
    }
}
