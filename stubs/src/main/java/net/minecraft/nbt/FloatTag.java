// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.FloatTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/** A float value. */
public class FloatTag extends NumericTag {
    private final float data;

    public FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    public static FloatTag read(DataInput in) throws IOException {
        return new FloatTag(in.readFloat());
    }

    @Override
    public byte getId() { return 5; }

    @Override
    public FloatTag copy() { return this; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(data);
    }

    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public short getAsShort() { return (short) ((int) data & 65535); }
    @Override public byte getAsByte() { return (byte) ((int) data & 255); }
    @Override public double getAsDouble() { return (double) data; }
    @Override public float getAsFloat() { return (float) data; }

    @Override
    public String getAsString() {
        return data + "f";
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof FloatTag && ((FloatTag) o).data == data;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(data);
    }
}
