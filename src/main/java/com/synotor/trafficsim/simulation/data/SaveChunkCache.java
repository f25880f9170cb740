/*
 * Caches TSChunk objects in two levels: an outer map keyed by save-chunk coordinates and inner
 * maps keyed by chunk coordinates. Every chunk-level call first gets its save-chunk key from
 * saveChunkAt, so a chunk is always filed under the group its own coordinates map to. Lookups
 * return null when either level is missing, while the getOrCreate methods create whichever levels
 * are needed.
 */
package com.synotor.trafficsim.simulation.data;

import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

import java.util.HashMap;
import java.util.Map;

public class SaveChunkCache {

    protected Map<Long, Map<Long, TSChunk>> tsChunkMap = new HashMap<>(); //saveChunkAsLong -> Map<ChunkCoordsLong, TSChunk>

    public void removeChunkMapAt(long saveChunkCoords) {
        tsChunkMap.remove(saveChunkCoords);
    }

    public void setChunk(TSChunk roadPaintChunk) {
        getOrCreateChunkMapAt(saveChunkAt(roadPaintChunk.getChunkCoordinatesLong())).put(roadPaintChunk.getChunkCoordinatesLong(), roadPaintChunk);
    }

    public TSChunk removeChunkAt(long chunkCoords) {
        Map<Long, TSChunk> chunkMap = getChunkMapAt(saveChunkAt(chunkCoords));
        if (chunkMap == null) {
            return null;
        }
        // Removing the last chunk leaves an empty inner map behind; only removeChunkMapAt drops a
        // whole group.
        return chunkMap.remove(chunkCoords);
    }

    public TSChunk getChunkAt(long chunkCoords) {
        Map<Long, TSChunk> chunkMap = getChunkMapAt(saveChunkAt(chunkCoords));
        if (chunkMap == null) {
            return null;
        }
        return chunkMap.get(chunkCoords);
    }

    public TSChunk getOrCreateChunkAt(long chunkCoords) {
        return getOrCreateChunkMapAt(saveChunkAt(chunkCoords)).computeIfAbsent(chunkCoords, (k) -> new TSChunk(chunkCoords));
    }

    public Map<Long, TSChunk> getChunkMapAt(long saveChunkCoords) {
        return tsChunkMap.get(saveChunkCoords);
    }

    public Map<Long, TSChunk> getOrCreateChunkMapAt(long saveChunkCoords) {
        return tsChunkMap.computeIfAbsent(saveChunkCoords, (k) -> new HashMap<>());
    }

    /**
     * Converts the chunk coordinates to the block coordinates of the chunk's corner before asking
     * TSSaveData for the save-chunk key.
     */
    private long saveChunkAt(long chunkCoordinates) {
        Tuple2d<Integer, Integer> xz = TSChunk.getXZ(chunkCoordinates);
        return TSSaveData.getSaveChunkAsLongAt(xz.getFirst().intValue(), xz.getSecond().intValue());
    }

}
