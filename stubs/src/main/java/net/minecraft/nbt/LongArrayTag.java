// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.LongArrayTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** An array of longs. */
public class LongArrayTag implements Tag {
    private long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public static LongArrayTag read(DataInput in) throws IOException {
        int n = in.readInt();
        long[] a = new long[n];
        for (int i = 0; i < n; ++i) a[i] = in.readLong();
        return new LongArrayTag(a);
    }

    public long[] getAsArray() {
        return data;
    }

    @Override public byte getId() { return 12; }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; ++i) {
            if (i != 0) sb.append(',');
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof LongArrayTag && Arrays.equals(data, ((LongArrayTag) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
