// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ByteTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/** A byte value. */
public class ByteTag extends NumericTag {
    private final byte data;

    public ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    public static ByteTag read(DataInput in) throws IOException {
        return new ByteTag(in.readByte());
    }

    @Override
    public byte getId() { return 1; }

    @Override
    public ByteTag copy() { return this; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(data);
    }

    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public short getAsShort() { return (short) ((int) data & 65535); }
    @Override public byte getAsByte() { return (byte) ((int) data & 255); }
    @Override public double getAsDouble() { return (double) data; }
    @Override public float getAsFloat() { return (float) data; }

    @Override
    public String getAsString() {
        return data + "b";
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ByteTag && ((ByteTag) o).data == data;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(data);
    }
}
