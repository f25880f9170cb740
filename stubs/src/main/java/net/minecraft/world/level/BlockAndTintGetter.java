// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.BlockAndTintGetter): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A block getter with light values (for rendering). */
public interface BlockAndTintGetter extends BlockGetter {
    int getBrightness(LightLayer layer, BlockPos pos);
}
