// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.LevelRenderer); not the real game class.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

public class LevelRenderer {

    /**
     * getLightColor: sky light (0..15) in the high half, block light in the low half, each shifted by
     * 4; the block light is at least what the block itself emits.
     */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = level.getBrightness(LightLayer.BLOCK, pos);
        int emission = state.getLightEmission(level, pos);
        if (block < emission) {
            block = emission;
        }
        return sky << 20 | block << 4;
    }
}
