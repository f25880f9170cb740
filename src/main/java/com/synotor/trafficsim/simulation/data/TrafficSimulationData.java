/*
 * Holds the simulation's world data: a list of road segments, plus nodes, traffic light
 * controllers, traffic lights, detectors and obstacle blocks, each map keyed by block position.
 * Getters return the live collections, which RoadNetwork reads during refresh. Setters store the
 * passed collection itself, so later edits through either reference change this data.
 */
package com.synotor.trafficsim.simulation.data;

import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficSimulationData {

    private List<RoadSegment> roadSegments = new ArrayList<>();
    private Map<Vector3i, Node> allNodes = new HashMap<>();
    private Map<Vector3i, TrafficLightController> trafficLightControllers = new HashMap<>();
    private Map<Vector3i, TrafficLight> trafficLights = new HashMap<>();
    private Map<Vector3i, Detector> detectors = new HashMap<>();
    private Map<Vector3i, ObstacleBlockObstacle> blockObstacles = new HashMap<>();

    public TrafficSimulationData() {

    }

    /**
     * Linear scan that returns the first segment whose first node matches firstNode and whose
     * second node matches secondNode, so the order of the arguments matters.
     */
    public RoadSegment getRoadSegment(Vector3i firstNode, Vector3i secondNode) {
        for (RoadSegment roadSegment : getRoadSegments()) {
            if (roadSegment.getFirstNode().equals(firstNode) && roadSegment.getSecondNode().equals(secondNode)) {
                return roadSegment;
            }
        }
        return null;
    }

    public void addRoadSegment(RoadSegment roadSegment) {
        // Uses a linear contains based on the segment's equals, so adding an equal segment again
        // leaves the list unchanged.
        if (roadSegments.contains(roadSegment)) {
            return;
        }
        roadSegments.add(roadSegment);
    }

    public void removeRoadSegment(RoadSegment roadSegment) {
        roadSegments.remove(roadSegment);
    }

    public List<RoadSegment> getRoadSegments() {
        return roadSegments;
    }

    /**
     * Replaces the whole list without the duplicate check that addRoadSegment applies.
     */
    public void setRoadSegments(List<RoadSegment> roadSegments) {
        this.roadSegments = roadSegments;
    }

    public Map<Vector3i, Node> getAllNodes() {
        return allNodes;
    }

    /**
     * The setters take HashMap while the getters return Map. blockObstacles has no setter and
     * changes only through its getter.
     */
    public void setAllNodes(HashMap<Vector3i, Node> allNodes) {
        this.allNodes = allNodes;
    }

    public Map<Vector3i, TrafficLightController> getTrafficLightControllers() {
        return trafficLightControllers;
    }

    public void setTrafficLightControllers(HashMap<Vector3i, TrafficLightController> trafficLightControllers) {
        this.trafficLightControllers = trafficLightControllers;
    }

    public Map<Vector3i, Detector> getDetectors() {
        return detectors;
    }

    public void setDetectors(HashMap<Vector3i, Detector> detectors) {
        this.detectors = detectors;
    }

    /**
     * Keyed by the block position of each obstacle block.
     */
    public Map<Vector3i, ObstacleBlockObstacle> getBlockObstacles() {
        return blockObstacles;
    }

    public Map<Vector3i, TrafficLight> getTrafficLights() {
        return trafficLights;
    }

    public void setTrafficLights(HashMap<Vector3i, TrafficLight> trafficLights) {
        this.trafficLights = trafficLights;
    }

}
