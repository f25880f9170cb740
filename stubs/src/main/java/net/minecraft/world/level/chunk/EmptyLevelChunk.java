// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.EmptyLevelChunk): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A chunk that is not loaded (the stand-in's client has every chunk, so it never hands one out). */
public class EmptyLevelChunk extends LevelChunk {
    public EmptyLevelChunk(Level level, ChunkPos pos) {
        super(level, pos);
    }
}
