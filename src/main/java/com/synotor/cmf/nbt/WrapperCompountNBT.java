/*
 * Wraps a CompoundTag behind typed put and get calls keyed by a path, plus two pairs of helpers:
 * saveAllItems and loadAllItems move a slot-indexed list of item stacks in and out of an "Items"
 * list, and putStringCollection and getStringCollection store strings as a list of one-entry
 * compounds. Each getter that returns a tag builds a new wrapper around what the underlying tag
 * returns, and the put calls and saves change the wrapped tag in place.
 */
package com.synotor.cmf.nbt;

import com.synotor.cmf.item.WrapperItemStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class WrapperCompountNBT extends WrapperNBT {

    /**
     * Always passes true for pSaveEmpty, so "Items" is written even when every stack is skipped;
     * the caller's tag is changed and also returned in a new wrapper.
     */
    public static WrapperCompountNBT saveAllItems(WrapperCompountNBT pTag, ArrayList<WrapperItemStack> pList) {
        return saveAllItems(pTag.self(), pList, true);
    }

    private static WrapperCompountNBT saveAllItems(CompoundTag pTag, ArrayList<WrapperItemStack> pList, boolean pSaveEmpty) {
        ListTag listnbt = new ListTag();

        // The slot index is stored as an int, the type loadAllItems reads it back as, so indices
        // above 127 are kept.
        for(int i = 0; i < pList.size(); ++i) {
            ItemStack itemstack = pList.get(i).self();
            // Stacks failing this check are left out, so list positions and slots can differ: for
            // [A, B, C] with B skipped, the tag holds two entries, Slot 0 and Slot 2.
            if (!itemstack.m_41619_()) {
                CompoundTag CompoundTag1 = new CompoundTag();
                CompoundTag1.m_128405_("Slot", i);
                itemstack.m_41739_(CompoundTag1);
                listnbt.add(CompoundTag1);
            }
        }

        if (!listnbt.isEmpty() || pSaveEmpty) {
            pTag.m_128365_("Items", listnbt);
        }

        return new WrapperCompountNBT(pTag);
    }

    /**
     * pList must already hold one position per slot, because set only replaces existing positions:
     * with three positions, an entry with Slot 5 or a negative slot is dropped, slots absent from
     * the tag keep their old stacks, and a repeated slot takes the later entry.
     */
    public static void loadAllItems(WrapperCompountNBT pTag, ArrayList<WrapperItemStack> pList) {
        WrapperListNBT listnbt = pTag.getList("Items");

        for(int i = 0; i < listnbt.size(); ++i) {
            WrapperCompountNBT CompoundTag = listnbt.getCompound(i);
            int j = CompoundTag.getInt("Slot");
            if (j >= 0 && j < pList.size()) {
                pList.set(j, WrapperItemStack.of(CompoundTag));
            }
        }
    }

    /**
     * Same tag the superclass holds, kept with its CompoundTag type so calls need no cast.
     */
    private CompoundTag instance;

    public WrapperCompountNBT() {
        this(new CompoundTag());
    }

    public WrapperCompountNBT(CompoundTag nbt) {
        super(nbt);
        this.instance = nbt;
    }

    public boolean contains(String path) {
        return instance.m_128441_(path);
    }

    public void remove(String path) {
        instance.m_128473_(path);
    }

    public WrapperListNBT getList(String path) {
        return new WrapperListNBT(instance.m_128437_(path, 10));
    }

    public void put(String path, WrapperNBT nbt) {
        instance.m_128365_(path, nbt.self());
    }

    /**
     * Goes through WrapperNBT.of, so a stored value that is neither a list nor a compound fails
     * the cast there.
     */
    public WrapperNBT get(String path) {
        return WrapperNBT.of(instance.m_128423_(path));
    }

    public WrapperCompountNBT getCompound(String path) {
        return new WrapperCompountNBT(instance.m_128469_(path));
    }

    public void putByteArray(String path, byte[] byteArray) {
        instance.m_128382_(path, byteArray);
    }

    public byte[] getByteArray(String path) {
        return instance.m_128463_(path);
    }

    public void putLongArray(String path, long[] longArray) {
        instance.m_128388_(path, longArray);
    }

    public long[] getLongArray(String path) {
        return instance.m_128467_(path);
    }

    public void putIntArray(String path, int[] intArray) {
        instance.m_128385_(path, intArray);
    }

    public int[] getIntArray(String path) {
        return instance.m_128465_(path);
    }

    public void putString(String path, String s) {
        instance.m_128359_(path, s);
    }

    public String getString(String path) {
        return instance.m_128461_(path);
    }

    public void putLong(String path, long l) {
        instance.m_128356_(path, l);
    }

    public long getLong(String path) {
        return instance.m_128454_(path);
    }

    public void putInt(String path, int i) {
        instance.m_128405_(path, i);
    }

    public int getInt(String path) {
        return instance.m_128451_(path);
    }

    public void putBoolean(String path, boolean b) {
        instance.m_128379_(path, b);
    }

    public boolean getBoolean(String path) {
        return instance.m_128471_(path);
    }

    public void putByte(String path, byte b) {
        instance.m_128344_(path, b);
    }

    public byte getByte(String path) {
        return instance.m_128445_(path);
    }

    public void putShort(String path, short s) {
        instance.m_128376_(path, s);
    }

    public short getShort(String path) {
        return instance.m_128448_(path);
    }

    public void putDouble(String path, double d) {
        instance.m_128347_(path, d);
    }

    public double getDouble(String path) {
        return instance.m_128459_(path);
    }

    public void putFloat(String path, float f) {
        instance.m_128350_(path, f);
    }

    public float getFloat(String path) {
        return instance.m_128457_(path);
    }

    /**
     * Each string goes into its own compound under stringPath, in the collection's iteration
     * order: ["a", "b"] with stringPath "name" becomes [{name: "a"}, {name: "b"}] stored at path,
     * and an empty collection stores an empty list.
     */
    public void putStringCollection(String path, String stringPath, Collection<String> strings) {
        ListTag listNBT = new ListTag();
        for (String s : strings) {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128359_(stringPath, s);
            listNBT.add(nbt);
        }
        instance.m_128365_(path, listNBT);
    }

    /**
     * Reverses putStringCollection and needs the same stringPath; the result follows list order.
     */
    public List<String> getStringCollection(String path, String stringPath) {
        List<String> result = new ArrayList<>();
        ListTag listNBT = instance.m_128437_(path, 10);
        for (int i=0; i<listNBT.size(); i++) {
            CompoundTag nbt = listNBT.m_128728_(i);
            result.add(nbt.m_128461_(stringPath));
        }
        return result;
    }

    @Override
    public CompoundTag self() {
        return instance;
    }
}
