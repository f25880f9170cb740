// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.IntArrayTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** An array of ints. */
public class IntArrayTag extends PrimitiveArrayTag<int[]> {
    public IntArrayTag(int[] data) {
        super(TAG_INT_ARRAY, "[I;", data);
    }

    public static IntArrayTag read(DataInput in) throws IOException {
        int n = in.readInt();
        int[] a = new int[n];
        for (int i = 0; i < n; ++i) a[i] = in.readInt();
        return new IntArrayTag(a);
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    protected void writeElement(DataOutput out, int i) throws IOException {
        out.writeInt(data[i]);
    }
}
