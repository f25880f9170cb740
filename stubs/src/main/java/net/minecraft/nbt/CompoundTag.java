// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.CompoundTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * A map of named tags. Typed getters give the game's defaults (0, "", empty array, a fresh empty compound or
 * list) when the key is missing or holds another type; numeric getters read any numeric tag. put stores by
 * reference.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new HashMap<>());
    }

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    /** put(String, Tag) */
    @Nullable
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("No tag given for " + key);
        return tags.put(key, value);
    }

    /** putByte */
    public void m_128344_(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    /** putShort */
    public void m_128376_(String key, short v) { tags.put(key, ShortTag.valueOf(v)); }
    /** putInt */
    public void m_128405_(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    /** putLong */
    public void m_128356_(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    /** putFloat */
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    /** putDouble */
    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    /** putString */
    public void m_128359_(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    /** putBoolean */
    public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.valueOf((byte) (v ? 1 : 0))); }
    /** putByteArray */
    public void m_128382_(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }
    /** putIntArray */
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    /** putLongArray */
    public void m_128388_(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }

    /** putUUID: as four ints */
    public void putUUID(String key, java.util.UUID uuid) {
        long m = uuid.getMostSignificantBits();
        long l = uuid.getLeastSignificantBits();
        m_128385_(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public java.util.UUID getUUID(String key) {
        int[] a = m_128465_(key);
        if (a.length != 4) throw new IllegalArgumentException("A UUID is 4 ints, not " + a.length);
        return new java.util.UUID((long) a[0] << 32 | (long) a[1] & 4294967295L, (long) a[2] << 32 | (long) a[3] & 4294967295L);
    }

    /** get(String) */
    @Nullable
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    /** contains(String) */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(String, int type); 99 = any number */
    public boolean m_128425_(String key, int type) {
        int id = getTagType(key);
        if (id == type) return true;
        if (type != TAG_ANY_NUMERIC) return false;
        return id == TAG_BYTE || id == TAG_SHORT || id == TAG_INT || id == TAG_LONG || id == TAG_FLOAT || id == TAG_DOUBLE;
    }

    private NumericTag numeric(String key) {
        return m_128425_(key, TAG_ANY_NUMERIC) ? (NumericTag) tags.get(key) : null;
    }

    /** getByte */
    public byte m_128445_(String key) { NumericTag t = numeric(key); return t == null ? 0 : t.getAsByte(); }
    /** getShort */
    public short m_128448_(String key) { NumericTag t = numeric(key); return t == null ? 0 : t.getAsShort(); }
    /** getInt */
    public int m_128451_(String key) { NumericTag t = numeric(key); return t == null ? 0 : t.getAsInt(); }
    /** getLong */
    public long m_128454_(String key) { NumericTag t = numeric(key); return t == null ? 0L : t.getAsLong(); }
    /** getFloat */
    public float m_128457_(String key) { NumericTag t = numeric(key); return t == null ? 0.0F : t.getAsFloat(); }
    /** getDouble */
    public double m_128459_(String key) { NumericTag t = numeric(key); return t == null ? 0.0D : t.getAsDouble(); }
    /** getBoolean */
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    /** getString */
    public String m_128461_(String key) {
        return m_128425_(key, TAG_STRING) ? tags.get(key).getAsString() : "";
    }

    /** getByteArray */
    public byte[] m_128463_(String key) {
        return m_128425_(key, TAG_BYTE_ARRAY) ? ((ByteArrayTag) tags.get(key)).getAsArray() : new byte[0];
    }

    /** getIntArray */
    public int[] m_128465_(String key) {
        return m_128425_(key, TAG_INT_ARRAY) ? ((IntArrayTag) tags.get(key)).getAsArray() : new int[0];
    }

    /** getLongArray */
    public long[] m_128467_(String key) {
        return m_128425_(key, TAG_LONG_ARRAY) ? ((LongArrayTag) tags.get(key)).getAsArray() : new long[0];
    }

    /** getCompound */
    public CompoundTag m_128469_(String key) {
        return m_128425_(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    /** getList(String, int elementType) */
    public ListTag m_128437_(String key, int type) {
        if (m_128425_(key, TAG_LIST)) {
            ListTag list = (ListTag) tags.get(key);
            if (!list.isEmpty() && list.getElementType() != type) return new ListTag();
            return list;
        }
        return new ListTag();
    }

    /** remove(String) */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> m = new HashMap<>();
        tags.forEach((k, v) -> m.put(k, v.copy()));
        return new CompoundTag(m);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            Tag t = e.getValue();
            out.writeByte(t.getId());
            if (t.getId() != TAG_END) {
                out.writeUTF(e.getKey());
                t.write(out);
            }
        }
        out.writeByte(TAG_END);
    }

    public static CompoundTag read(DataInput in, int depth) throws IOException {
        // Nesting deeper than 512 raises IOException in this stub, while Minecraft 1.20.1 throws a
        // RuntimeException there, so callers that catch only IOException act differently.
        if (depth > 512) throw new IOException("Tags nested deeper than 512");
        CompoundTag tag = new CompoundTag();
        byte type;
        while ((type = in.readByte()) != TAG_END) {
            String key = in.readUTF();
            tag.tags.put(key, NbtIo.readTagPayload(type, in, depth + 1));
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag && tags.equals(((CompoundTag) o).tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        // Keys come out sorted as in the game's text form, but this stub prints them bare, while
        // the game quotes and escapes any key holding characters other than letters, digits and
        // the marks . _ + -.
        for (String key : new java.util.TreeSet<>(tags.keySet())) {
            if (!first) sb.append(',');
            first = false;
            sb.append(key).append(':').append(tags.get(key));
        }
        return sb.append('}').toString();
    }
}
