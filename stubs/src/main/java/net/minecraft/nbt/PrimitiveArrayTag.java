// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.PrimitiveArrayTag: the stand-in's own base of the array tags, where the game has CollectionTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Objects;

/** Base of the array tags: a byte[], int[] or long[], written as its length then each element, shown as [X;a,b,c]. */
public abstract class PrimitiveArrayTag<A> implements Tag {
    protected final A data;
    private final byte id;
    private final String prefix;

    protected PrimitiveArrayTag(byte id, String prefix, A data) {
        this.id = id;
        this.prefix = prefix;
        this.data = data;
    }

    public A getAsArray() {
        return data;
    }

    @Override public byte getId() { return id; }

    /** Writes element i in the array's own number type. */
    protected abstract void writeElement(DataOutput out, int i) throws IOException;

    @Override
    public void write(DataOutput out) throws IOException {
        int n = Array.getLength(data);
        out.writeInt(n);
        for (int i = 0; i < n; ++i) writeElement(out, i);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < Array.getLength(data); ++i) {
            if (i != 0) sb.append(',');
            sb.append(Array.get(data, i));
        }
        return sb.append(']').toString();
    }

    /** Same array type and the same elements. */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof PrimitiveArrayTag && Objects.deepEquals(data, ((PrimitiveArrayTag<?>) o).data);
    }

    /** As Arrays.hashCode for the array's type: each element's boxed hash is its primitive hash. */
    @Override
    public int hashCode() {
        int h = 1;
        for (int i = 0; i < Array.getLength(data); ++i) h = 31 * h + Array.get(data, i).hashCode();
        return h;
    }
}
