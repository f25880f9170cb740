// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ShortTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/** A short value. */
public class ShortTag extends NumericTag {
    private final short data;

    public ShortTag(short data) {
        this.data = data;
    }

    public static ShortTag valueOf(short data) {
        return new ShortTag(data);
    }

    public static ShortTag read(DataInput in) throws IOException {
        return new ShortTag(in.readShort());
    }

    @Override
    public byte getId() { return 2; }

    @Override
    public ShortTag copy() { return this; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(data);
    }

    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public short getAsShort() { return (short) ((int) data & 65535); }
    @Override public byte getAsByte() { return (byte) ((int) data & 255); }
    @Override public double getAsDouble() { return (double) data; }
    @Override public float getAsFloat() { return (float) data; }

    @Override
    public String getAsString() {
        return data + "s";
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ShortTag && ((ShortTag) o).data == data;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(data);
    }
}
