// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.LevelAccessor): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

/** A level that can be read and changed. */
public interface LevelAccessor extends LevelReader {
}
