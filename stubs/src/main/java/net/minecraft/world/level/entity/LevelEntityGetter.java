// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.entity.LevelEntityGetter): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.entity;

import java.util.UUID;

import javax.annotation.Nullable;

/** Lookup of a level's entities. */
public interface LevelEntityGetter<T> {
    @Nullable
    T get(int id);

    @Nullable
    T get(UUID uuid);

    /** getAll() */
    Iterable<T> m_142273_();
}
