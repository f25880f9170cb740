/*
 * Builds lookup structures over the simulation's node graph and uses them to answer route queries.
 * refresh rebuilds them from TrafficSimulationData: connected clusters, the quadrant spatial
 * index, speed limits spread outward from nodes that set one, a reset of each segment's
 * hasIntersection field, and each node's district. Path lookups use the cluster id that the last
 * refresh stored in each node. That id is the cluster's index in the clusters list.
 */
package com.synotor.trafficsim.simulation.data;

import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.districts.District;
import com.synotor.trafficsim.simulation.pathing.Pathing;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.SpeedLimitContainer;
import com.synotor.trafficsim.simulation.pathing.routes.Route;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoadNetwork {

    private TrafficSimulation simulation;
    private List<Cluster> clusters = new ArrayList<>();
    private Map<Long, Quadrant> quadrantMap = new HashMap<>();

    public RoadNetwork(TrafficSimulation simulation) {
        this.simulation = simulation;
    }

    public void refresh() {
        System.currentTimeMillis();
        generateClusters();
        generateQuadrants();
        updateRoadSegmentSpeedLimits();
        updateRoadSegments();
        applyDistricts();
    }

    /**
     * Returns null instead of an empty route when the path list is empty, which includes the case
     * where either position has no node.
     */
    public Route findRouteWithStartAndEnd(Vehicle vehicle, Vector3i start, Vector3i end) {
        List<RoadSegment> path = findPathWithStartAndEnd(vehicle, start, end);
        if (path.isEmpty()) {
            return null;
        }
        return new Route(path);
    }

    public List<RoadSegment> findPathWithStartAndEnd(Vehicle vehicle, Vector3i start, Vector3i end) {
        Node n1 = simulation.getData().getAllNodes().get(start);
        Node n2 = simulation.getData().getAllNodes().get(end);
        if (n1 == null || n2 == null) {
            return new ArrayList<>();
        }
        // Pathing receives only the nodes of the start node's cluster, so an end node in another
        // cluster is not among the nodes searched.
        Cluster cluster = getCluster(n1.getCluster());
        if (cluster == null) {
            return new ArrayList<>();
        }
        Pathing pathing = new Pathing(cluster.getNodes());
        return pathing.findShortestPath(vehicle, n1, n2);
    }

    private void generateQuadrants() {
        quadrantMap.clear();

        // A node goes into every quadrant its segment boxes touch, so it can appear in several
        // quadrants. Cells that no node touches are never created, and findQuadrant returns null
        // for them.
        for (Node n : simulation.getData().getAllNodes().values()) {
            for (Long l : Quadrant.getQuadrantPositionsFromNode(n)) {
                long quadrantPos = l;
                Quadrant quadrant = quadrantMap.computeIfAbsent(quadrantPos, (l1) -> new Quadrant());
                quadrant.getNodes().add(n);
            }
        }
    }

    public Quadrant findQuadrant(int blockX, int blockZ) {
        return quadrantMap.get(Quadrant.asLong(blockX, blockZ));
    }

    public Set<Quadrant> findSurroundingQuadrants(Vector3d center, double minRadius, double maxRadius) {
        double quadrantSizeBlocks = Math.pow(2, Quadrant.SIZE);
        int adjQuadrantsNeeded = (int) MathUtil.roundUp(maxRadius / quadrantSizeBlocks, 0);
        // For minRadius below 128, the truncated ratio is 0 and this becomes -1, so no offset is
        // skipped. For minRadius 300 it becomes 1, and any offset whose x or z magnitude is at
        // most 1 is skipped.
        int adjQuadrantsNotNeeded = (int) (minRadius / quadrantSizeBlocks) - 1;

        Set<Quadrant> result = new HashSet<>();
        for (int x = -adjQuadrantsNeeded; x <= adjQuadrantsNeeded; x++) {
            if (Math.abs(x) <= adjQuadrantsNotNeeded) {
                continue;
            }
            for (int z = -adjQuadrantsNeeded; z <= adjQuadrantsNeeded; z++) {
                if (Math.abs(z) <= adjQuadrantsNotNeeded) {
                    continue;
                }
                double worldX = center.x + (x * quadrantSizeBlocks);
                double worldZ = center.z + (z * quadrantSizeBlocks);
                Quadrant quadrant = findQuadrant(MathHelper.floor(worldX), MathHelper.floor(worldZ));
                if (quadrant != null) {
                    result.add(quadrant);
                }
            }
        }
        return result;
    }

    private void generateClusters() {
        clusters.clear();
        Set<Node> nodesLeft = new HashSet<>(simulation.getData().getAllNodes().values());
        // Each pass removes at least the start node from nodesLeft, so the loop ends. A new
        // cluster's id is the list size before it is added, which keeps ids equal to list indexes
        // for getCluster.
        while (!nodesLeft.isEmpty()) {
            Node startNode = nodesLeft.stream().findFirst().get();
            Cluster cluster = generateCluster(nodesLeft, startNode, new Cluster(clusters.size()));
            clusters.add(cluster);
            cluster.setupAllEncompassingBB();
        }
    }

    /**
     * Depth-first fill over adjacent segments in either direction. It adds both ends of each
     * segment and sets a node's cluster id only when the node is new to the cluster. Because
     * currentNode has already been removed, only the opposite end can still be in nodesLeft, and
     * the else-if recurses into it whichever end it is. A node with no adjacent segments is
     * removed from nodesLeft but never added, so its cluster has no nodes.
     */
    private Cluster generateCluster(Set<Node> nodesLeft, Node currentNode, Cluster currentCluster) {
        nodesLeft.remove(currentNode);
        for (RoadSegment adjRoadSegment : currentNode.getAdjacentRoadSegments()) {
            if (currentCluster.addNode(adjRoadSegment.getFirstNode())) {
                adjRoadSegment.getFirstNode().setCluster(currentCluster.getId());
            }
            if (currentCluster.addNode(adjRoadSegment.getSecondNode())) {
                adjRoadSegment.getSecondNode().setCluster(currentCluster.getId());
            }
            if (nodesLeft.contains(adjRoadSegment.getFirstNode())) {
                currentCluster = generateCluster(nodesLeft, adjRoadSegment.getFirstNode(), currentCluster);
            } else if (nodesLeft.contains(adjRoadSegment.getSecondNode())) {
                currentCluster = generateCluster(nodesLeft, adjRoadSegment.getSecondNode(), currentCluster);
            }
        }
        return currentCluster;
    }

    private void applyDistricts() {
        List<District> districtsBySize = GlobalSimulationData.getList(simulation, GlobalDataType.DISTRICT);
        // Sorting by area and then reversing puts the largest district first. Every district lists
        // all the nodes it contains, but only the first district to remove a node from
        // nodesWithoutDistrict sets the node's district. A node lying in both a 1000 and a 100
        // square-block district therefore gets the 1000 one.
        Collections.sort(districtsBySize, (o1, o2) -> Double.valueOf(o1.getAreaSquareBlocks()).compareTo(o2.getAreaSquareBlocks()));
        Collections.reverse(districtsBySize);
        Set<Node> nodesWithoutDistrict = new HashSet<>(simulation.getData().getAllNodes().values());
        for (District district : districtsBySize) {
            district.clearNodes();
            for (Node node : simulation.getData().getAllNodes().values()) {
                if (!district.contains(node)) {
                    continue;
                }
                district.addNode(node);
                if (nodesWithoutDistrict.remove(node)) {
                    node.setDistrict(district);
                }
            }
        }

        //all nodes that are not in a district
        for (Node node : nodesWithoutDistrict) {
            node.setDistrict(null);
        }
    }

    private void updateRoadSegments() {
        for (RoadSegment roadSegment : simulation.getData().getRoadSegments()) {
            roadSegment.hasIntersection = null;
        }
    }

    /**
     * Each node with a positive limit of its own gets a new SpeedLimitContainer and passes it
     * downstream. A node reachable from several such nodes keeps the container of whichever is
     * processed last.
     */
    private void updateRoadSegmentSpeedLimits() {
        Set<Node> nodesWithSpeedLimits = new HashSet<>();
        for (Node node : simulation.getData().getAllNodes().values()) {
            if (node.getSpeedLimitKMH() > 0) {
                nodesWithSpeedLimits.add(node);
            }
        }
        for (Node node : nodesWithSpeedLimits) {
            node.setGeneratedSpeedLimitKMH(new SpeedLimitContainer(node, node.getSpeedLimitKMH()));
            updateRoadSegmentSpeedLimits(node, new HashSet<>(), node.getGeneratedSpeedLimitKMH());
        }
    }

    /**
     * Follows only segments that start at currentNode and stops at nodes with their own positive
     * limit. The set of visited segments, kept per starting node, stops cycles from recursing
     * forever.
     */
    private void updateRoadSegmentSpeedLimits(Node currentNode, Set<RoadSegment> updatedRoadSegments, SpeedLimitContainer speedLimitKMH) {
        for (RoadSegment adj : currentNode.getAdjacentRoadSegments()) {
            if (!adj.getFirstNode().equals(currentNode)) {
                continue;
            }
            if (!(adj.getSecondNode().getSpeedLimitKMH() > 0)) {
                if (!updatedRoadSegments.contains(adj)) {
                    adj.getSecondNode().setGeneratedSpeedLimitKMH(speedLimitKMH);
                    updatedRoadSegments.add(adj);
                    if (adj.getSecondNode().getSpeedLimitKMH() <= 0) {
                        updateRoadSegmentSpeedLimits(adj.getSecondNode(), updatedRoadSegments, speedLimitKMH);
                    }
                }
            }
        }
    }

    private void autoAdjustSpeedLimits() {

    }

    public Cluster getCluster(int id) {
        // Null when the id is at or past the end of the list, for example before any refresh.
        return clusters.size() > id ? clusters.get(id) : null;
    }

    public List<Cluster> getClusters() {
        return clusters;
    }

    public TrafficSimulation getSimulation() {
        return simulation;
    }
}
