/*
 * Holds the road paints stored for one chunk, identified by its packed chunk coordinates. Also
 * provides the packing helpers that Quadrant and SaveChunkCache use for their keys.
 */
package com.synotor.trafficsim.simulation.data;

import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaint;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TSChunk {

    /**
     * ByteBuffer is big-endian by default, so i1 fills the high 32 bits and i2 the low ones. For
     * example, intsToLong(1, 2) is 4294967298, and longToInts splits it back into 1 and 2.
     */
    public static long intsToLong(int i1, int i2) {
        return ByteBuffer.allocate(8).putInt(i1).putInt(i2).getLong(0);
    }

    public static int[] longToInts(long l) {
        ByteBuffer buffer = ByteBuffer.allocate(8).putLong(l);
        return new int[] {buffer.getInt(0), buffer.getInt(4)};
    }

    private List<RoadPaint> roadPaintList = new ArrayList<>();

    private final long chunkCoordinatesLong;

    public TSChunk(long chunkCoordinatesLong) {
        this.chunkCoordinatesLong = chunkCoordinatesLong;
    }

    public static int[] getChunkXZ(long chunkCoordinatesLong) {
        return TSChunk.longToInts(chunkCoordinatesLong);
    }

    public static Tuple2d<Integer, Integer> getXZ(long chunkCoordinatesLong) {
        int[] chunkXZ = TSChunk.longToInts(chunkCoordinatesLong);
        // Chunks are 16 blocks wide, so chunk (-2, 3) gives corner block (-32, 48).
        int x = chunkXZ[0] * 16;
        int z = chunkXZ[1] * 16;
        return new Tuple2d<>(x, z);
    }

    public boolean isEmpty() {
        return roadPaintList.isEmpty();
    }

    public boolean addRoadPaint(RoadPaint roadPaint, boolean ignoreCapacity) {
        // The limit counts paints already held, so a full chunk rejects the paint unless
        // ignoreCapacity is true.
        if (!ignoreCapacity && roadPaintList.size() >= CommonConfigValues.maxRoadPaintCapacity) {
            return false;
        }
        roadPaintList.add(roadPaint);
        return true;
    }

    public boolean removeRoadPaint(RoadPaint roadPaint) {
        return roadPaintList.remove(roadPaint);
    }

    public List<RoadPaint> getRoadPaintList() {
        // Returns a copy, so edits to the returned list do not reach the chunk; changes must go
        // through addRoadPaint and removeRoadPaint.
        return new ArrayList<>(roadPaintList);
    }

    public long getChunkCoordinatesLong() {
        return chunkCoordinatesLong;
    }

}
