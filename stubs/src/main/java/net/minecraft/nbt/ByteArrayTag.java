// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ByteArrayTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** An array of bytes. */
public class ByteArrayTag extends PrimitiveArrayTag<byte[]> {
    public ByteArrayTag(byte[] data) {
        super(TAG_BYTE_ARRAY, "[B;", data);
    }

    public static ByteArrayTag read(DataInput in) throws IOException {
        int n = in.readInt();
        byte[] a = new byte[n];
        for (int i = 0; i < n; ++i) a[i] = in.readByte();
        return new ByteArrayTag(a);
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    protected void writeElement(DataOutput out, int i) throws IOException {
        out.writeByte(data[i]);
    }
}
