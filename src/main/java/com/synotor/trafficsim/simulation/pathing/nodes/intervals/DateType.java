/*
 * Names the two time bases a TimeSpan can be measured in. Each constant carries a byte id for
 * storage and a JSON name through an annotation. byId turns an id back into a constant, and next
 * cycles through the constants in order.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.intervals;

import com.synotor.trafficsim.json.annotation.JsonValue;

public enum DateType {

    @JsonValue(name = "minecraft ticks")
    MINECRAFT_TICKS((byte)0),

    @JsonValue(name = "real life time")
    REAL_LIFE_TIME((byte)1);

    private final byte id;

    DateType(byte id) {
        this.id = id;
    }

    /**
     * An unknown id, such as 5, falls back to MINECRAFT_TICKS rather than returning null.
     */
    public static DateType byId(byte id) {
        for(DateType type : DateType.values()) {
            if(type.id == id)
                return type;
        }

        return DateType.MINECRAFT_TICKS;
    }

    /**
     * Steps through the constants in declaration order and wraps around at the end:
     * MINECRAFT_TICKS gives REAL_LIFE_TIME, and REAL_LIFE_TIME gives MINECRAFT_TICKS.
     */
    public DateType next() {
        for(int i = 0; i < DateType.values().length; i++){
            if(DateType.values()[i] == this && i + 1 < DateType.values().length) {
                return DateType.values()[i + 1];
            }
        }

        return DateType.values()[0];
    }

    public String getPrettyName() {
        switch(this) {
            case MINECRAFT_TICKS: return "Minecraft Ticks";
            case REAL_LIFE_TIME: return "Real Time";

            default: return "NONE";
        }
    }

    public byte getId() {
        return this.id;
    }
}
