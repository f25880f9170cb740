// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.ItemLike): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that has an item form. */
public interface ItemLike {
    /** asItem() */
    Item m_5456_();
}
