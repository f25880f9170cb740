// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ByteTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A byte value. */
public class ByteTag extends NumericTag {
    public ByteTag(byte data) {
        super(TAG_BYTE, data, "b");
    }

    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    public static ByteTag read(DataInput in) throws IOException {
        return new ByteTag(in.readByte());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getAsByte());
    }
}
