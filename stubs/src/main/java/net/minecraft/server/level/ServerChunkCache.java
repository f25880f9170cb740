// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerChunkCache): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkSource;

/** The server level's chunks and their watchers. */
public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    /** chunkMap */
    public final ChunkMap f_8325_;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
    }

    /** blockChanged: the position is sent to the watching clients */
    public void blockChanged(BlockPos pos) {
        level.markChanged(pos);
    }
}
