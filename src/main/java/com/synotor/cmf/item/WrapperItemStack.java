/*
 * Wraps an ItemStack together with a WrapperItem for its item, offering count, tag and comparison
 * helpers over the stack. A stack can be built from NBT, from a WrapperItem or from an existing
 * ItemStack. getItem prefers the wrapper stored in a CustomItem over the plain one made here.
 */
package com.synotor.cmf.item;

import com.synotor.cmf.nbt.WrapperCompountNBT;

import java.util.ArrayList;

import net.minecraft.world.item.ItemStack;

public class WrapperItemStack {

    public static WrapperItemStack of(WrapperCompountNBT tag) {
        return new WrapperItemStack(ItemStack.m_41712_(tag.self()));
    }

    /**
     * Every element is the one shared EMPTY object, so a change made through any element shows in
     * all of them and in EMPTY; a size of 0 or below gives an empty list.
     */
    public static ArrayList<WrapperItemStack> emptyListWithSize(int size) {
        var l = new ArrayList<WrapperItemStack>();
        while(l.size() < size) l.add(WrapperItemStack.EMPTY);

        return l;
    }

    public static final WrapperItemStack EMPTY = new WrapperItemStack(ItemStack.f_41583_);

    private ItemStack instance;
    /**
     * For a stack built from an ItemStack this is a fresh plain wrapper, which is why getItem
     * checks for CustomItem first.
     */
    private WrapperItem wrapperItem;

    public WrapperItemStack(ItemStack instance) {
        this.instance = instance;
        this.wrapperItem = new WrapperItem(instance.m_41720_());
    }

    public WrapperItemStack(WrapperItem item) {
        instance = new ItemStack(item.self());
        this.wrapperItem = item;
    }

    public String getHoverName() {
        return instance.m_41786_().getString();
    }

    public int getMaxStackSize() {
        return instance.m_41741_();
    }

    public void save(WrapperCompountNBT nbt) {
        instance.m_41739_(nbt.self());
    }

    public WrapperCompountNBT getOrCreateTag() {
        return new WrapperCompountNBT(instance.m_41784_());
    }

    /**
     * Returns null rather than a wrapper when the stack has no tag.
     */
    public WrapperCompountNBT getTag() {
        if(instance.m_41783_() == null) return null;
        return new WrapperCompountNBT(instance.m_41783_());
    }

    public void setTag(WrapperCompountNBT tag) {
        instance.m_41751_(tag.self());
    }

    /**
     * Needs the same Item reference and also ItemStack.m_150942_ to hold, so the same item alone
     * is not enough.
     */
    public boolean isSameItem(WrapperItemStack other) {
        return instance.m_41720_() == other.self().m_41720_() && ItemStack.m_150942_(instance, other.self());
    }

    public void grow(int amount) {
        instance.m_41769_(amount);
    }

    public int getCount() {
        return instance.m_41613_();
    }

    public void setCount(int count) {
        instance.m_41764_(count);
    }

    public boolean isEmpty() {
        return instance.m_41619_();
    }

    public WrapperItemStack copy() {
        return new WrapperItemStack(instance.m_41777_());
    }

    public WrapperItem getItem() {
        if(instance.m_41720_() instanceof CustomItem) return ((CustomItem)instance.m_41720_()).getWrapperItem();
        return wrapperItem;
    }

    /**
     * Returns false whenever either tag is missing, even when both are, so two untagged stacks
     * never match.
     */
    public boolean hasMatchingTags(WrapperItemStack other) {
        if(other.instance.m_41783_() == null || instance.m_41783_() == null) return false;

        return other.instance.m_41783_().equals(instance.m_41783_());
    }

    public ItemStack self() {
        return instance;
    }
}
