// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Inventory): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's slots: 36 main (0..8 the hotbar), 4 armour, 1 off hand. */
public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;

    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, armor, offhand);
    /** selected: the hotbar slot in hand */
    public int f_35977_;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(f_35977_) ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    public int getFreeSlot() {
        for (int i = 0; i < f_35974_.size(); ++i) {
            if (f_35974_.get(i).m_41619_()) return i;
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.m_41619_() && ItemStack.m_150942_(dest, stack) && dest.isStackable() && dest.m_41613_() < dest.m_41741_()
                && dest.m_41613_() < m_6893_();
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(m_8020_(f_35977_), stack)) return f_35977_;
        if (hasRemainingSpaceForItem(m_8020_(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < f_35974_.size(); ++i) {
            if (hasRemainingSpaceForItem(f_35974_.get(i), stack)) return i;
        }
        return -1;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        return slot == -1 ? stack.m_41613_() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.m_41613_();
        ItemStack dest = m_8020_(slot);
        if (dest.m_41619_()) {
            dest = stack.copyWithCount(0);
            m_6836_(slot, dest);
        }
        int room = Math.min(dest.m_41741_(), m_6893_()) - dest.m_41613_();
        int n = Math.min(count, room);
        if (n == 0) return count;
        // The game also sets the grown stack's pop time to 5 here, for the pickup animation; this
        // stub does not.
        dest.m_41769_(n);
        return count - n;
    }

    /** add(ItemStack): puts the stack into the inventory; true when some of it went in */
    public boolean add(ItemStack stack) {
        // The game handles a damaged stack apart, putting it whole into a free slot with a pop
        // time; this stub sends it through the same merge loop.
        if (stack.m_41619_()) return false;
        int before;
        do {
            before = stack.m_41613_();
            stack.m_41764_(addResource(stack));
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        // The game tests the player's instabuild ability here; this stub tests the player's
        // creative flag instead.
        if (stack.m_41613_() == before && player.m_7500_()) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < before;
    }

    private NonNullList<ItemStack> compartmentOf(int[] slot) {
        for (NonNullList<ItemStack> c : compartments) {
            if (slot[0] < c.size()) return c;
            slot[0] -= c.size();
        }
        return null;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean m_7983_() {
        for (NonNullList<ItemStack> c : compartments) {
            for (ItemStack s : c) if (!s.m_41619_()) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> c = compartmentOf(s);
        return c == null ? ItemStack.f_41583_ : c.get(s[0]);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        int[] s = {slot};
        NonNullList<ItemStack> c = compartmentOf(s);
        if (c != null) c.set(s[0], stack);
    }

    /**
     * setChanged is empty in this stub; the game's inventory counts each change, and code that
     * watches that count sees none here.
     */
    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> c : compartments) c.clear();
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < m_6643_(); ++i) {
            ItemStack s = m_8020_(i);
            if (!s.m_41619_()) {
                CompoundTag t = new CompoundTag();
                t.m_128344_("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
                s.m_41739_(t);
                list.add(t);
            }
        }
        return list;
    }

    public void load(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag t = list.m_128728_(i);
            int slot = t.m_128445_("Slot") & 255;
            ItemStack s = ItemStack.m_41712_(t);
            if (s.m_41619_()) continue;
            if (slot < 36) f_35974_.set(slot, s);
            else if (slot >= 100 && slot < 104) armor.set(slot - 100, s);
            else if (slot == 150) offhand.set(0, s);
        }
    }
}
