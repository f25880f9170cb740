package com.synotor.trafficsim.simulation.pathing;

import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Dijkstra-style search over directed segments, each running from its first node to its second.
 * Cost is the sum of getMinLength along the path.
 */
public class Pathing {

    private final Collection<Node> nodes;

    private class WeightedNode {
        private final Node node;
        private double weight;
        private boolean isVisited = false;

        public WeightedNode(Node node) {
            this.node = node;
            // Exactly Integer.MAX_VALUE marks a node as not yet reached, and the search tests for
            // this value when building the frontier.
            this.weight = Integer.MAX_VALUE;
        }
    }

    /**
     * Weights and visited flags are kept here on the instance and written by findPath.
     */
    private final HashMap<Node, WeightedNode> weightedNodes = new HashMap<>();

    public Pathing(Collection<Node> nodes) {
        this.nodes = nodes;
        for (Node node : nodes) {
            weightedNodes.put(node, new WeightedNode(node));
        }
    }

    public List<RoadSegment> findShortestPath(@Nullable Vehicle vehicle, Node start, Node end) {
        return findPath(vehicle, start, end);
    }

    private List<RoadSegment> findPath(@Nullable Vehicle vehicle, Node start, Node end) {
        WeightedNode startNode = getWeightedNode(start);
        startNode.weight = 0;

        HashSet<WeightedNode> visitedNodes = new HashSet<>();
        visitedNodes.add(startNode);

        HashSet<WeightedNode> unvisitedNodes = new HashSet<>();
        WeightedNode currentPosition = startNode;

        // Stops once the end node is current or the visited count, which includes the start,
        // reaches the node count.
        while (visitedNodes.size() < nodes.size() && !end.equals(currentPosition.node)) {
            for (RoadSegment adj : currentPosition.node.getAdjacentRoadSegments()) {
                // Only outgoing segments are relaxed, and a segment whose second node bans the
                // vehicle is skipped.
                if (adj.getFirstNode().equals(currentPosition.node) && canRoadSegmentBePathed(adj, vehicle)) {
                    WeightedNode weightedNode = getWeightedNode(adj.getSecondNode());
                    if (weightedNode == null || weightedNode.isVisited) {
                        continue;
                    }

                    // A node joins the frontier the first time it is reached.
                    if (weightedNode.weight == Integer.MAX_VALUE) {
                        unvisitedNodes.add(weightedNode);
                    }
                    // For example, with the current node at 10 and a segment of min length 4, the
                    // neighbour becomes 14 unless it already has less.
                    double newWeight = currentPosition.weight + adj.getMinLength();
                    if (weightedNode.weight > newWeight) {
                        weightedNode.weight = newWeight;
                    }
                }
            }

            WeightedNode lowestWeightedNode = null;
            for (WeightedNode unvisitedNode : unvisitedNodes) {
                if (lowestWeightedNode == null || lowestWeightedNode.weight > unvisitedNode.weight) {
                    lowestWeightedNode = unvisitedNode;
                }
            }

            // An empty frontier means the end node cannot be reached, so the result is an empty
            // list.
            if (lowestWeightedNode == null) {
                break;
            }

            currentPosition = lowestWeightedNode;
            visitedNodes.add(currentPosition);
            currentPosition.isVisited = true;
            unvisitedNodes.remove(currentPosition);
        }

        // This list is also empty when start equals end.
        List<RoadSegment> path = new ArrayList<>();

        if (currentPosition != null && end.equals(currentPosition.node)) {
            // Walk back from the end node along the lowest weighted incoming segments
            while (currentPosition.weight > 0) {
                // Only incoming segments count, and the one from the lightest predecessor is
                // taken. The start has weight 0, so the walk stops there.
                WeightedNode lowestWeightedNode = null;
                RoadSegment lowestWeightRoadSegment = null;
                for (RoadSegment adj : currentPosition.node.getAdjacentRoadSegments()) {
                    if (adj.getFirstNode().equals(currentPosition.node)) {
                        continue;
                    }

                    WeightedNode weightedNode = getWeightedNode(adj.getFirstNode());
                    if (lowestWeightedNode == null || lowestWeightedNode.weight > weightedNode.weight) {
                        lowestWeightedNode = weightedNode;
                        lowestWeightRoadSegment = adj;
                    }
                }

                if (lowestWeightedNode == null) {
                    break;
                }

                currentPosition = lowestWeightedNode;

                // Prepending keeps the list ordered from start to end.
                path.add(0, lowestWeightRoadSegment);
            }

            return path;
        }

        return path;
    }

    /**
     * Nodes not passed to the constructor get an entry on demand, so this never returns null.
     */
    private WeightedNode getWeightedNode(Node node) {
        WeightedNode weightedNode = weightedNodes.get(node);
        if (weightedNode == null) {
            weightedNode = new WeightedNode(node);
            weightedNodes.put(node, weightedNode);
        }
        return weightedNode;
    }

    /**
     * A null vehicle is never barred.
     */
    public static boolean canRoadSegmentBePathed(RoadSegment roadSegment, @Nullable Vehicle vehicle) {
        if (vehicle != null && roadSegment.getSecondNode().getPathingBanMatcher().matches(vehicle)) {
            return false;
        } else {
            return true;
        }
    }

}
