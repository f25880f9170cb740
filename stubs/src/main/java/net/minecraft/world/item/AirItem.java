// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.AirItem): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The empty item: the item form of air, not a BlockItem. */
public class AirItem extends Item {
    public AirItem(Block block, Item.Properties properties) {
        super(properties);
        BY_BLOCK.put(block, this);
    }
}
