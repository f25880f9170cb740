// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NumericTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.util.Objects;

/** Base of the numeric tags; each holds one boxed value of its own type, can be read as any number type and is written with its type letter. */
public abstract class NumericTag implements Tag {
    private final byte id;
    private final Number data;
    private final String suffix;

    protected NumericTag(byte id, Number data, String suffix) {
        this.id = id;
        this.data = data;
        this.suffix = suffix;
    }

    @Override
    public byte getId() { return id; }

    /** Numeric tags never change, so a copy is the tag itself. */
    @Override
    public NumericTag copy() { return this; }

    public long getAsLong() { return data.longValue(); }
    public int getAsInt() { return data.intValue(); }
    public short getAsShort() { return data.shortValue(); }
    public byte getAsByte() { return data.byteValue(); }
    public double getAsDouble() { return data.doubleValue(); }
    public float getAsFloat() { return data.floatValue(); }

    @Override
    public String getAsString() {
        return data + suffix;
    }

    @Override
    public String toString() {
        return getAsString();
    }

    /** Same tag type and the same value compared as a primitive (so NaN is not equal to itself). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        NumericTag t = (NumericTag) o;
        return t.getAsLong() == getAsLong() && t.getAsDouble() == getAsDouble();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(data);
    }
}
