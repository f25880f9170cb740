// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.IntArrayTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** An array of ints. */
public class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public static IntArrayTag read(DataInput in) throws IOException {
        int n = in.readInt();
        int[] a = new int[n];
        for (int i = 0; i < n; ++i) a[i] = in.readInt();
        return new IntArrayTag(a);
    }

    public int[] getAsArray() {
        return data;
    }

    @Override public byte getId() { return 11; }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; ++i) {
            if (i != 0) sb.append(',');
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof IntArrayTag && Arrays.equals(data, ((IntArrayTag) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
