// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.BlockGetter): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Something block states can be read from. */
public interface BlockGetter {
    /** getBlockState(BlockPos) */
    BlockState m_8055_(BlockPos pos);

    /** getBlockEntity(BlockPos) */
    @Nullable
    BlockEntity m_7702_(BlockPos pos);
}
