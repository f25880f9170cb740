// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ListTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type (the type of its first element). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    public int getElementType() {
        return type;
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag tag) {
        Tag old = list.get(i);
        if (!updateType(tag)) {
            throw new UnsupportedOperationException("This list holds tags of type " + type + ", not " + tag.getId());
        }
        list.set(i, tag);
        return old;
    }

    @Override
    public void add(int i, Tag tag) {
        if (!updateType(tag)) {
            throw new UnsupportedOperationException("This list holds tags of type " + type + ", not " + tag.getId());
        }
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    private boolean updateType(Tag tag) {
        if (tag.getId() == TAG_END) return false;
        if (type == TAG_END) {
            type = tag.getId();
            return true;
        }
        return type == tag.getId();
    }

    /** getCompound(int) */
    public CompoundTag m_128728_(int i) {
        if (i >= 0 && i < list.size() && list.get(i).getId() == TAG_COMPOUND) return (CompoundTag) list.get(i);
        return new CompoundTag();
    }

    /** getList(int) */
    public ListTag m_128744_(int i) {
        if (i >= 0 && i < list.size() && list.get(i).getId() == TAG_LIST) return (ListTag) list.get(i);
        return new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> l = new ArrayList<>();
        for (Tag t : list) l.add(t.copy());
        return new ListTag(l, type);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        type = list.isEmpty() ? TAG_END : list.get(0).getId();
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    public static ListTag read(DataInput in, int depth) throws IOException {
        // Both a depth over 512 and a non-empty list with no element type raise IOException in
        // this stub, where Minecraft 1.20.1 throws RuntimeException for each.
        if (depth > 512) throw new IOException("Tags nested deeper than 512");
        byte type = in.readByte();
        int n = in.readInt();
        if (type == TAG_END && n > 0) throw new IOException("A non-empty list without an element type");
        List<Tag> l = new ArrayList<>(n);
        for (int i = 0; i < n; ++i) l.add(NbtIo.readTagPayload(type, in, depth + 1));
        return new ListTag(l, type);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ListTag && list.equals(((ListTag) o).list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); ++i) {
            if (i != 0) sb.append(',');
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
