/*
 * Holds one connected group of road nodes and one axis-aligned box around every outgoing road
 * segment of those nodes. RoadNetwork fills the group through addNode during its flood fill and
 * only then calls setupAllEncompassingBB, so nodes added after that call are not reflected in the
 * box.
 */
package com.synotor.trafficsim.simulation.data;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;

import java.util.HashSet;
import java.util.Set;

public class Cluster {

    private final int id;

    private Set<Node> nodes = new HashSet<>();

    private AxisAlignedBB allEncompassingBB = new AxisAlignedBB(0, 0, 0, 0, 0, 0);

    public Cluster(int id) {
        this.id = id;
    }

    /**
     * Returns false when the node is already present; RoadNetwork relies on this to set a node's
     * cluster id only once.
     */
    public boolean addNode(Node node) {
        return nodes.add(node);
    }

    /**
     * Builds the union of the segment boxes, keeping the smallest min and largest max on each
     * axis. With no nodes the previous box stays; if there are nodes but none has outgoing
     * segments, the box is built from the untouched infinite starting values.
     */
    public void setupAllEncompassingBB() {
        if (nodes.isEmpty()) {
            return;
        }
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY,
                maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (Node node : nodes) {
            for (RoadSegment rs : node.getOutgoingRoadSegments()) {
                AxisAlignedBB aebb = rs.getAllEncompassingAABB();
                if (minX > aebb.getMinX()) {
                    minX = aebb.getMinX();
                }
                if (minY > aebb.getMinY()) {
                    minY = aebb.getMinY();
                }
                if (minZ > aebb.getMinZ()) {
                    minZ = aebb.getMinZ();
                }
                if (maxX < aebb.getMaxX()) {
                    maxX = aebb.getMaxX();
                }
                if (maxY < aebb.getMaxY()) {
                    maxY = aebb.getMaxY();
                }
                if (maxZ < aebb.getMaxZ()) {
                    maxZ = aebb.getMaxZ();
                }
            }
        }
        allEncompassingBB = new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public Set<Node> getNodes() {
        return nodes;
    }

    public int getId() {
        return id;
    }

    public AxisAlignedBB getAllEncompassingBB() {
        return allEncompassingBB;
    }
}
