// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ChunkMap): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** Which players watch which chunks. */
public class ChunkMap {
    /** The view distance in chunks (the game's default). */
    public static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** getPlayers(ChunkPos, boolean onlyOnWatchDistanceEdge): the level's players within view distance of the chunk */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        List<ServerPlayer> l = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            int d = new ChunkPos(p.m_20183_()).getChessboardDistance(pos);
            if (onlyOnWatchDistanceEdge ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE) l.add(p);
        }
        return l;
    }
}
