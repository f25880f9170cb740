// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.WallBlock): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Only tested with instanceof by the project; no vanilla WallBlock is registered in the stand-in. */
public class WallBlock extends Block {
    public WallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
