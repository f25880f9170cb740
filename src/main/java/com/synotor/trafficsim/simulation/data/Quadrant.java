/*
 * Divides the horizontal plane into square cells 2^SIZE = 128 blocks wide, each keyed by a packed
 * long, and records which nodes' outgoing road segments reach into a cell. RoadNetwork asks
 * getQuadrantPositionsFromNode for a node's cells and adds the node to each one. Later point
 * queries go through getPathableLocationsAt on the matching cell.
 */
package com.synotor.trafficsim.simulation.data;

import com.synotor.cmf.util.MathHelper;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Quadrant {

    public static final int SIZE = 7; //power of 2

    /**
     * The arithmetic shift rounds toward negative infinity, so block x 127 gives cell 0, 128 gives
     * cell 1 and -1 gives cell -1. The cell pair is then packed by TSChunk.intsToLong.
     */
    public static long asLong(int x, int z) {
        return TSChunk.intsToLong(x >> SIZE, z >> SIZE);
    }

    public static Set<Long> getQuadrantPositionsFromNode(Node node) {
        Set<Long> result = new HashSet<>();
        result.add(asLong(node.getX(), node.getZ())); //node must always be in its own quadrant
        int quadrantSizeBlocks = (int) Math.pow(2, Quadrant.SIZE);
        for (RoadSegment roadSegment : node.getOutgoingRoadSegments()) {
            int startX = MathHelper.floor(roadSegment.getAllEncompassingAABB().getMinX());
            int startZ = MathHelper.floor(roadSegment.getAllEncompassingAABB().getMinZ());
            int endX = MathHelper.floor(roadSegment.getAllEncompassingAABB().getMaxX());
            int endZ = MathHelper.floor(roadSegment.getAllEncompassingAABB().getMaxZ());

            // Stepping a whole cell at a time from the box minimum can stop short of the cell that
            // holds the maximum. For startX 100 and endX 300 the loop visits 100 and 228 (cells 0
            // and 1), so cell 2 comes only from the corner entries added below.
            for (int x = startX; x <= endX; x += quadrantSizeBlocks) {
                for (int z = startZ; z <= endZ; z += quadrantSizeBlocks) {
                    result.add(asLong(x, z));
                }
            }

            //final entry with max x/z
            result.add(Quadrant.asLong(endX, startZ));
            result.add(Quadrant.asLong(startX, endZ));
            result.add(asLong(endX, endZ));
        }
        return result;
    }

    private Set<Node> nodes = new HashSet<>();

    public List<PathableLocation> getPathableLocationsAt(double x, double y, double z, double maxDistanceY) {
        List<PathableLocation> result = new ArrayList<>();
        for (Node node : nodes) {
            for (RoadSegment rs : node.getOutgoingRoadSegments()) {
                if (!rs.contains(x, y, z, maxDistanceY, maxDistanceY)) {
                    continue;
                }
                PathableLocation pathableLocation = rs.getPathableLocation(x, z);
                if (pathableLocation != null) {
                    result.add(pathableLocation);
                }
            }
        }
        return result;
    }

    public Set<Node> getNodes() {
        return nodes;
    }
}
