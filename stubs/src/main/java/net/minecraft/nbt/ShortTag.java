// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ShortTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A short value. */
public class ShortTag extends NumericTag {
    public ShortTag(short data) {
        super(TAG_SHORT, data, "s");
    }

    public static ShortTag valueOf(short data) {
        return new ShortTag(data);
    }

    public static ShortTag read(DataInput in) throws IOException {
        return new ShortTag(in.readShort());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(getAsShort());
    }
}
