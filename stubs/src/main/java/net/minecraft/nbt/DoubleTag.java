// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.DoubleTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/** A double value. */
public class DoubleTag extends NumericTag {
    private final double data;

    public DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    public static DoubleTag read(DataInput in) throws IOException {
        return new DoubleTag(in.readDouble());
    }

    @Override
    public byte getId() { return 6; }

    @Override
    public DoubleTag copy() { return this; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(data);
    }

    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public short getAsShort() { return (short) ((int) data & 65535); }
    @Override public byte getAsByte() { return (byte) ((int) data & 255); }
    @Override public double getAsDouble() { return (double) data; }
    @Override public float getAsFloat() { return (float) data; }

    @Override
    public String getAsString() {
        return data + "d";
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof DoubleTag && ((DoubleTag) o).data == data;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(data);
    }
}
