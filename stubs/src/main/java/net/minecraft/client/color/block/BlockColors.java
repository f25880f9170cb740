// Stand-in for Minecraft 1.20.1 (net.minecraft.client.color.block.BlockColors); not the real game class.
package net.minecraft.client.color.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {

    /**
     * getColor: the tint of a block's face. Only tinted blocks (grass, leaves, water...) have a colour
     * provider in the game; none is registered in the stand-in, so the answer is -1 (no tint), as
     * the game answers for an untinted block.
     */
    public int m_92577_(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
        return -1;
    }
}
