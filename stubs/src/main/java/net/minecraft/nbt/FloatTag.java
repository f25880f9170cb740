// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.FloatTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A float value. */
public class FloatTag extends NumericTag {
    public FloatTag(float data) {
        super(TAG_FLOAT, data, "f");
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    public static FloatTag read(DataInput in) throws IOException {
        return new FloatTag(in.readFloat());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(getAsFloat());
    }
}
