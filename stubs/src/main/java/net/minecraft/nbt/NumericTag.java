// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NumericTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

/** Base of the numeric tags; each can be read as any number type. */
public abstract class NumericTag implements Tag {
    public abstract long getAsLong();
    public abstract int getAsInt();
    public abstract short getAsShort();
    public abstract byte getAsByte();
    public abstract double getAsDouble();
    public abstract float getAsFloat();

    @Override
    public String toString() {
        return getAsString();
    }
}
