// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.DoubleTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A double value. */
public class DoubleTag extends NumericTag {
    public DoubleTag(double data) {
        super(TAG_DOUBLE, data, "d");
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    public static DoubleTag read(DataInput in) throws IOException {
        return new DoubleTag(in.readDouble());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(getAsDouble());
    }
}
