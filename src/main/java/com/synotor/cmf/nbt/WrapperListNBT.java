/*
 * Wraps a ListTag so elements can be added as wrappers and read back wrapped, either generically
 * through WrapperNBT.of or as a known compound or list.
 */
package com.synotor.cmf.nbt;

import net.minecraft.nbt.ListTag;

public class WrapperListNBT extends WrapperNBT {

    private ListTag instance;

    public WrapperListNBT() {
        this(new ListTag());
    }

    public WrapperListNBT(ListTag listNBT) {
        super(listNBT);
        this.instance = listNBT;
    }

    public void add(WrapperNBT nbt) {
        instance.add(nbt.self());
    }

    /**
     * An element that is neither a list nor a compound fails the cast inside WrapperNBT.of.
     */
    public WrapperNBT get(int index) {
        return WrapperNBT.of(instance.get(index));
    }

    public WrapperCompountNBT getCompound(int index) {
        return new WrapperCompountNBT(instance.m_128728_(index));
    }

    public WrapperListNBT getList(int index) {
        return new WrapperListNBT(instance.m_128744_(index));
    }

    public boolean isEmpty() {
        return instance.isEmpty();
    }

    public int size() {
        return instance.size();
    }

    @Override
    public ListTag self() {
        return instance;
    }
}
