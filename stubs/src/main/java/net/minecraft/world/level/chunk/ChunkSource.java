// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.ChunkSource): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.chunk;

/** Where a level's chunks come from. */
public abstract class ChunkSource {
}
