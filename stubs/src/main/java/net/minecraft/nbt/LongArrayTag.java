// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.LongArrayTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** An array of longs. */
public class LongArrayTag extends PrimitiveArrayTag<long[]> {
    public LongArrayTag(long[] data) {
        super(TAG_LONG_ARRAY, "[L;", data);
    }

    public static LongArrayTag read(DataInput in) throws IOException {
        int n = in.readInt();
        long[] a = new long[n];
        for (int i = 0; i < n; ++i) a[i] = in.readLong();
        return new LongArrayTag(a);
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    protected void writeElement(DataOutput out, int i) throws IOException {
        out.writeLong(data[i]);
    }
}
