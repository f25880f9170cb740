// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.LevelReader): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

/** A readable level. */
public interface LevelReader extends BlockAndTintGetter {
}
