// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.BaseEntityBlock): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The base of the game's own blocks that keep a block entity, such as chests, barrels and furnaces with their
 * inventories. Only tested with instanceof by the project; the stand-in registers no such block.
 */
public abstract class BaseEntityBlock extends Block {
    protected BaseEntityBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
