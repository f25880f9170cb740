// Stand-in for Minecraft 1.20.1 (net.minecraft.world.SimpleContainer): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** A plain container of a fixed size. */
public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> items;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.f_41583_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    /** addItem(ItemStack): the remainder, ItemStack.EMPTY itself when everything fitted */
    public ItemStack m_19173_(ItemStack stack) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack rest = stack.m_41777_();
        moveItemToOccupiedSlotsWithSameType(rest);
        if (rest.m_41619_()) return ItemStack.f_41583_;
        moveItemToEmptySlots(rest);
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    /** canAddItem(ItemStack) */
    public boolean m_19183_(ItemStack stack) {
        for (ItemStack s : items) {
            if (s.m_41619_() || ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) return true;
        }
        return false;
    }

    private void moveItemToEmptySlots(ItemStack stack) {
        for (int i = 0; i < size; ++i) {
            if (m_8020_(i).m_41619_()) {
                m_6836_(i, stack.copyAndClear());
                return;
            }
        }
    }

    private void moveItemToOccupiedSlotsWithSameType(ItemStack stack) {
        for (int i = 0; i < size; ++i) {
            ItemStack s = m_8020_(i);
            if (ItemStack.m_150942_(s, stack)) {
                int max = Math.min(m_6893_(), s.m_41741_());
                int n = Math.min(stack.m_41613_(), max - s.m_41613_());
                if (n > 0) {
                    s.m_41769_(n);
                    stack.m_41774_(n);
                    m_6596_();
                }
                if (stack.m_41619_()) return;
            }
        }
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    @Override
    public int m_6643_() {
        return size;
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : items) {
            if (!s.m_41619_()) return false;
        }
        return true;
    }

    @Override
    public void m_6596_() {
        // Nothing in this stub assigns listeners, so it stays null and setChanged notifies no one.
        // The game's class fills this list through addListener.
        if (listeners != null) {
            for (ContainerListener l : listeners) l.containerChanged(this);
        }
    }

    @Override
    public void m_6211_() {
        items.clear();
        m_6596_();
    }

    @Override
    public String toString() {
        // The game's toString lists only the non-empty stacks. This stub prints every slot, empty
        // ones included.
        return items.toString();
    }

    public interface ContainerListener {
        void containerChanged(Container container);
    }
}
