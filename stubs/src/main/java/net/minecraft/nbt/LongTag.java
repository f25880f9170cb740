// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.LongTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A long value. */
public class LongTag extends NumericTag {
    public LongTag(long data) {
        super(TAG_LONG, data, "L");
    }

    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    public static LongTag read(DataInput in) throws IOException {
        return new LongTag(in.readLong());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(getAsLong());
    }
}
