// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.IntTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/** A int value. */
public class IntTag extends NumericTag {
    private final int data;

    public IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    public static IntTag read(DataInput in) throws IOException {
        return new IntTag(in.readInt());
    }

    @Override
    public byte getId() { return 3; }

    @Override
    public IntTag copy() { return this; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data);
    }

    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public short getAsShort() { return (short) ((int) data & 65535); }
    @Override public byte getAsByte() { return (byte) ((int) data & 255); }
    @Override public double getAsDouble() { return (double) data; }
    @Override public float getAsFloat() { return (float) data; }

    @Override
    public String getAsString() {
        return data + "";
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof IntTag && ((IntTag) o).data == data;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(data);
    }
}
