// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.BlockEntityTicker): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Called every tick for a loaded block entity, on the side whose level it is in. */
@FunctionalInterface
public interface BlockEntityTicker<T extends BlockEntity> {
    void tick(Level level, BlockPos pos, BlockState state, T blockEntity);
}
