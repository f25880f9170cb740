/*
 * Adapts a Container to the WrapperItemStack API, either wrapping an existing container or
 * creating a SimpleContainer of a given size. Reads build fresh wrappers around the container's
 * stacks. addItem and canAddItem cast to SimpleContainer, so they need that type.
 */
package com.synotor.cmf.item;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class WrapperInventory {

    public Container instance;

    public WrapperInventory(int size) {
        instance = new SimpleContainer(size);
    }

    public WrapperInventory(Container instance) {
        this.instance = instance;
    }

    public int getContainerSize() {
        return instance.m_6643_();
    }

    /**
     * Returns a new wrapper, never null, even for an empty slot.
     */
    public WrapperItemStack getItem(int index) {
        return new WrapperItemStack(instance.m_8020_(index));
    }

    /**
     * Returns null instead of a wrapper when the slot's stack passes the m_41619_ check that
     * WrapperItemStack.isEmpty also uses.
     */
    public WrapperItemStack getItemIfNotEmpty(int index) {
        final var i = instance.m_8020_(index);
        if(i.m_41619_()) return null;

        return new WrapperItemStack(i);
    }

    public void setItem(int index, WrapperItemStack stack) {
        instance.m_6836_(index, stack.self());
    }

    /**
     * The cast throws unless instance is a SimpleContainer; the result is true only when the
     * returned leftover is the very f_41583_ object that WrapperItemStack.EMPTY wraps, compared by
     * reference.
     */
    public boolean addItem(WrapperItemStack stack) {
        return ((SimpleContainer)instance).m_19173_(stack.self()) == ItemStack.f_41583_;
    }

    /**
     * Counts slots whose stack is non-null and fails the m_41619_ check; a 3-slot container with
     * one filled slot gives 1.
     */
    public int getOccupiedSlots() {
        int res = 0;
        for(int i = 0; i<getContainerSize(); i++) {
            if(self().m_8020_(i) == null)
                continue;

            if(self().m_8020_(i).m_41619_())
                continue;

            res++;
        }
        return res;
    }

    /**
     * Sums the counts of the slots whose stack isSameItem with the given one, so matching also
     * depends on the m_150942_ test.
     */
    public int amountOf(WrapperItemStack stack) {
        int ret = 0;
        for(int i = 0; i<getContainerSize(); i++) {
            final var item = getItem(i);
            if(item == null) continue;

            if(item.isSameItem(stack)) {
                ret += item.getCount();
            }
        }
        return ret;
    }

    /**
     * Walks the slots from the last index down, so higher slots are drained first; the result
     * starts at count 0 of pItem and grows by what each matching slot yields.
     */
    public ItemStack removeItemType(WrapperItem pItem, int pAmount) {
        ItemStack itemstack = new ItemStack(pItem.self(), 0);

        for(int i = this.getContainerSize() - 1; i >= 0; --i) {
            ItemStack itemstack1 = this.instance.m_8020_(i);
            if (itemstack1.m_41720_().equals(pItem.self())) {
                // j is the amount still missing: with pAmount 5, if the first match yields 3, the
                // next match is asked for 2, and the loop stops once the count reaches 5.
                int j = pAmount - itemstack.m_41613_();
                ItemStack itemstack2 = itemstack1.m_41620_(j);
                itemstack.m_41769_(itemstack2.m_41613_());
                if (itemstack.m_41613_() == pAmount) {
                    break;
                }
            }
        }

        // Marks the container changed only if something was gathered; fewer than pAmount come back
        // when the slots hold too little.
        if (!itemstack.m_41619_()) {
            this.setChanged();
        }

        return itemstack;
    }

    public boolean canAddItem(WrapperItemStack itemStack) {
        return ((SimpleContainer)instance).m_19183_(itemStack.self());
    }

    public void setChanged() {
        instance.m_6596_();
    }

    public boolean isEmpty() {
        return instance.m_7983_();
    }

    public Container self() {
        return instance;
    }
}
