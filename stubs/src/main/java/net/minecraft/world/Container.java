// Stand-in for Minecraft 1.20.1 (net.minecraft.world.Container): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots. */
public interface Container {
    /** getContainerSize() */
    int m_6643_();

    /** isEmpty() */
    boolean m_7983_();

    /** getItem(int) */
    ItemStack m_8020_(int slot);

    /** setItem(int, ItemStack) */
    void m_6836_(int slot, ItemStack stack);

    /** setChanged() */
    void m_6596_();

    /** clearContent() */
    void m_6211_();

    /** getMaxStackSize() */
    default int m_6893_() {
        return 64;
    }
}
