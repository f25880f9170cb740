// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ByteArrayTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** An array of bytes. */
public class ByteArrayTag implements Tag {
    private byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public static ByteArrayTag read(DataInput in) throws IOException {
        int n = in.readInt();
        byte[] a = new byte[n];
        for (int i = 0; i < n; ++i) a[i] = in.readByte();
        return new ByteArrayTag(a);
    }

    public byte[] getAsArray() {
        return data;
    }

    @Override public byte getId() { return 7; }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < data.length; ++i) {
            if (i != 0) sb.append(',');
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ByteArrayTag && Arrays.equals(data, ((ByteArrayTag) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
