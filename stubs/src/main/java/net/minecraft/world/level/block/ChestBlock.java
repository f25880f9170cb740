// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.ChestBlock): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A chest. The stand-in has no double chests: the container is the chest's own block entity. */
public class ChestBlock extends Block {
    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** getContainer(ChestBlock, BlockState, Level, BlockPos, boolean ignoreBlocked) */
    @Nullable
    public static Container m_51511_(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        BlockEntity be = level.m_7702_(pos);
        return be instanceof Container ? (Container) be : null;
    }
}
