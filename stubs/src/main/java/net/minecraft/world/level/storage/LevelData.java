// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.LevelData): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.storage;

/** World properties that the level reads. */
public interface LevelData {
    /** getDayTime() */
    long m_6792_();

    boolean isRaining();

    boolean isThundering();
}
