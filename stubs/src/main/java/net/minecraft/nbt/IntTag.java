// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.IntTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A int value. */
public class IntTag extends NumericTag {
    public IntTag(int data) {
        super(TAG_INT, data, "");
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    public static IntTag read(DataInput in) throws IOException {
        return new IntTag(in.readInt());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(getAsInt());
    }
}
