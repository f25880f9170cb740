// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.BlockAndTintGetter): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A block getter with light values (for rendering). */
public interface BlockAndTintGetter extends BlockGetter {
    int getBrightness(LightLayer layer, BlockPos pos);

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.BLOCK, pos), getBrightness(LightLayer.SKY, pos) - skyDarken);
    }

    default boolean canSeeSky(BlockPos pos) {
        return getBrightness(LightLayer.SKY, pos) >= getMaxLightLevel();
    }
}
