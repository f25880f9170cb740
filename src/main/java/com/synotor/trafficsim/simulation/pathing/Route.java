/*
 * Holds an ordered chain of road segments that a vehicle follows from the first segment's first
 * node to the last segment's second node. The constructor fixes start and end and precomputes
 * which segment indices lie shortly before an exit, so canEnterPassingLane only needs a list
 * lookup. Location and segment lookups walk the same list in order, and generatePath and
 * getSpawnPoint both come from that list.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.properties.Properties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The class containing the route trajectory of a vehicle trying to get from its current destination to the specified end.
 */
public class Route {

    private final Node start;
    private final Node end;
    private final List<RoadSegment> roadSegments;
    private final ArrayList<Properties.Property> bannedProperties;
    /**
     * Filled once in the constructor, after roadSegments is assigned, because the generator reads
     * that field.
     */
    private final List<Integer> passingLaneExemptRoadSegmentIndices;

    public Route(List<RoadSegment> roadSegments) {
        this.start = roadSegments.get(0).getFirstNode();
        this.end = roadSegments.get(roadSegments.size() - 1).getSecondNode();
        this.roadSegments = roadSegments;
        HashSet<Properties.Property> bannedProperties = new HashSet<>();
        if (!roadSegments.isEmpty()) {
            bannedProperties.addAll(roadSegments.get(0).getFirstNode().getProperties());
        }
        this.bannedProperties = new ArrayList<>(bannedProperties);
        this.passingLaneExemptRoadSegmentIndices = generatePassingLaneExemptRoadSegmentIndices();
    }

    /**
     * Walks backward from the last segment. Each segment whose second node is an exit restarts a
     * distance count, and segments are marked until the summed length exceeds 200 and a non-exit
     * segment is reached. Example with 80-long segments and an exit after index 5: index 5 (count
     * 0), 4 (80) and 3 (160) are added, the count becomes 240, so index 2 is not. The check comes
     * before adding, so a marked stretch can run past 200.
     */
    private List<Integer> generatePassingLaneExemptRoadSegmentIndices() {
        ArrayList<Integer> passingLaneExemptRoadSegmentIndices = new ArrayList<>();
        double distanceFromLastExit = 0;
        boolean exitNodeFound = false;
        for (int i = roadSegments.size() - 1; i >= 0; i--) {
            RoadSegment roadSegment = roadSegments.get(i);
            if (roadSegment.getSecondNode().isExit()) {
                exitNodeFound = true;
                distanceFromLastExit = 0;
            } else if (distanceFromLastExit > 200.0) {
                exitNodeFound = false;
            }
            if (exitNodeFound) {
                distanceFromLastExit += roadSegment.length();
                passingLaneExemptRoadSegmentIndices.add(i);
            }
        }
        return passingLaneExemptRoadSegmentIndices;
    }

    public boolean canEnterPassingLane(int currentRoadSegmentIndex) {
        return !passingLaneExemptRoadSegmentIndices.contains(currentRoadSegmentIndex);
    }

    /**
     * Only X and Z are tested, so a location above or below a segment still counts as on the
     * route.
     */
    public boolean contains(Location location) {
        for (RoadSegment roadSegment : roadSegments)
            if (roadSegment.contains(location.getX(), location.getZ()))
                return true;
        return false;
    }

    /**
     * Matches by equality of getHashCode values and returns the first matching index, or -1 when
     * none matches.
     */
    public int indexOf(RoadSegment roadSegment) {
        for (int i = 0; i < roadSegments.size(); i++) {
            if (roadSegments.get(i).getHashCode().equals(roadSegment.getHashCode())) {
                return i;
            }
        }
        return -1;
    }

    public Path generatePath() {
        return new Path(roadSegments);
    }

    public Node getStart() {
        return start;
    }

    public Node getEnd() {
        return end;
    }

    public Location getSpawnPoint() {
        return roadSegments.get(0).getDivisions()[0].getLocation(0);
    }
}
