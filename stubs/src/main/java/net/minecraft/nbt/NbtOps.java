// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NbtOps): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DynamicOps;

/** Converts tags to and from another dynamic format (used by ItemStack.CODEC for the stack's tag). */
public class NbtOps {
    public static <T> T toOps(DynamicOps<T> ops, Tag tag) {
        switch (tag.getId()) {
            case Tag.TAG_BYTE: return ops.createByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_SHORT: return ops.createShort(((NumericTag) tag).getAsShort());
            case Tag.TAG_INT: return ops.createInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG: return ops.createLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT: return ops.createFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE: return ops.createDouble(((NumericTag) tag).getAsDouble());
            case Tag.TAG_STRING: return ops.createString(tag.getAsString());
            // The game's converter hands byte, int and long arrays to createByteList,
            // createIntList and createLongList, while this stub builds a plain list of single
            // values, so any DynamicOps that treats those calls specially sees a different shape.
            case Tag.TAG_BYTE_ARRAY: {
                List<T> l = new ArrayList<>();
                for (byte b : ((ByteArrayTag) tag).getAsArray()) l.add(ops.createByte(b));
                return ops.createList(l.stream());
            }
            case Tag.TAG_INT_ARRAY: {
                List<T> l = new ArrayList<>();
                for (int i : ((IntArrayTag) tag).getAsArray()) l.add(ops.createInt(i));
                return ops.createList(l.stream());
            }
            case Tag.TAG_LONG_ARRAY: {
                List<T> l = new ArrayList<>();
                for (long i : ((LongArrayTag) tag).getAsArray()) l.add(ops.createLong(i));
                return ops.createList(l.stream());
            }
            case Tag.TAG_LIST: {
                List<T> l = new ArrayList<>();
                for (Tag t : (ListTag) tag) l.add(toOps(ops, t));
                return ops.createList(l.stream());
            }
            case Tag.TAG_COMPOUND: {
                Map<T, T> m = new LinkedHashMap<>();
                CompoundTag c = (CompoundTag) tag;
                for (String k : c.getAllKeys()) m.put(ops.createString(k), toOps(ops, c.m_128423_(k)));
                return ops.createMap(m);
            }
            default: return ops.empty();
        }
    }

    /** Numbers come back as int, long or double tags (the dynamic form has no finer number types). */
    public static <T> Tag fromOps(DynamicOps<T> ops, T value) {
        if (value == null) return new CompoundTag();
        java.util.Optional<Stream<Pair<T, T>>> map = ops.getMapValues(value).result();
        if (map.isPresent()) {
            CompoundTag c = new CompoundTag();
            map.get().forEach(p -> ops.getStringValue(p.getFirst()).result().ifPresent(k -> {
                if (p.getSecond() != null) c.m_128365_(k, fromOps(ops, p.getSecond()));
            }));
            return c;
        }
        java.util.Optional<Stream<T>> list = ops.getStream(value).result();
        if (list.isPresent()) {
            ListTag l = new ListTag();
            list.get().forEach(e -> l.add(fromOps(ops, e)));
            return l;
        }
        java.util.Optional<String> s = ops.getStringValue(value).result();
        if (s.isPresent()) return StringTag.valueOf(s.get());
        java.util.Optional<Number> n = ops.getNumberValue(value).result();
        if (n.isPresent()) {
            Number num = n.get();
            double d = num.doubleValue();
            if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return IntTag.valueOf((int) d);
            if (d == Math.rint(d) && Math.abs(d) < 9.0E18) return LongTag.valueOf((long) d);
            return DoubleTag.valueOf(d);
        }
        return new CompoundTag();
    }
}
