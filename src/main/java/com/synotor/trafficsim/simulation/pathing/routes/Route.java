/*
 * Describes a path as an ordered list of RoadSegments, with a PathableLocation at each end. During
 * construction it computes how far the start lies along the first segment's lane and how far the
 * end lies from the end of the last lane. A vehicle completes the route when it comes close to a
 * line drawn across the end point. It also offers lookups by predicate, node and segment.
 */
package com.synotor.trafficsim.simulation.pathing.routes;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.awt.geom.Line2D;
import java.util.List;
import java.util.function.Predicate;

public class Route {

    /*
     *  Data fields
     */
    private final PathableLocation start;
    private final PathableLocation end;

    /**
     * Must not be empty, because getFirstRoadSegment and getLastRoadSegment index into it
     * directly.
     */
    private final List<RoadSegment> roadSegments;

    private double distanceStartToStartNode;
    private double distanceEndToEndNode;

    /**
     * The route starts at progress 0 on lane 0 of the first segment and ends at progress 1 on lane
     * 0 of the last segment, so both distances computed in setup come out as 0.
     */
    public Route(List<RoadSegment> roadSegments) {
        this.roadSegments = roadSegments;

        RoadSegment first = this.getFirstRoadSegment();
        RoadSegment last = this.getLastRoadSegment();

        Location firstLoc = first.getLocation(0f, 0);
        Location lastLoc = last.getLocation(1f, 0);

        start = new PathableLocation(first, 0, 0f, 0d, firstLoc.x, firstLoc.y, firstLoc.z, firstLoc.getYaw(), firstLoc.getPitch());
        end = new PathableLocation(last, 0, 1f, 0d, lastLoc.x, lastLoc.y, lastLoc.z, lastLoc.getYaw(), lastLoc.getPitch());

        this.setup();
    }

    public Route(PathableLocation start, PathableLocation end, List<RoadSegment> roadSegments) {
        this.roadSegments = roadSegments;

        this.start = start;
        this.end = end;

        this.setup();
    }

    /**
     * Needs start, end and roadSegments to be assigned before it runs, which is why both
     * constructors call it last.
     */
    private void setup() {
        // The start distance is lane length times progress, so a 40-unit lane at 0.25 gives 10.
        // The end distance is length times (1 - progress), so the same lane at 0.75 gives 10.
        this.distanceStartToStartNode = this.getFirstRoadSegment().getLaneByIndex(this.start.getLane()).length() * this.start.getLaneProgress();
        this.distanceEndToEndNode = this.getLastRoadSegment().getLaneByIndex(this.end.getLane()).length() - this.getLastRoadSegment().getLaneByIndex(this.end.getLane()).length() * this.end.getLaneProgress();
    }

    /**
     * For each lane of the last segment, this builds a short segment across the end point, set by
     * the end's yaw and extending half the lane width to each side. The route counts as complete
     * when the vehicle's x/z position lies within its position-to-front distance plus 0.25 of that
     * segment.
     */
    public boolean isCompleted(Vehicle vehicle) {
        RoadSegment lastRS = this.getLastRoadSegment();

        for(int i = 0; i < lastRS.getNumberLanes(); i++) {
            Lane lane = lastRS.getLaneByIndex(i);

            // A +Z unit vector rotated by yaw minus 90 degrees gives the sideways direction, which
            // is then scaled to half the lane width; a 4-wide lane reaches 2 to each side.
            Vector3d perpVec = new Vector3d(0.0d, 0.0d, 1.0d).rotateY((float)Math.toRadians(this.end.getYaw() - 90.0f)).normalize().multiply(lane.getLaneArea().getLaneWidth() / 2d);

            Vector3d endLocLeft = this.end.add(perpVec);
            Vector3d endLocRight = this.end.add(perpVec.multiply(-1.0));

            double distToEndLine = Line2D.ptSegDist(endLocLeft.x, endLocLeft.z, endLocRight.x, endLocRight.z, vehicle.getX(), vehicle.getZ());

            if(distToEndLine < vehicle.getDistancePositionToFront() + 0.25) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds road segment in this route with predicate
     * @param startIndex
     * @param predicate
     * @return
     */
    public int findRoadSegment(int startIndex, Predicate<RoadSegment> predicate) {
        // Returns the first matching index at or after startIndex, or -1 when none matches. A
        // startIndex past the end also gives -1.
        for(int i = startIndex; i < this.roadSegments.size(); i++) {
            if(predicate.test(this.roadSegments.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Checks if a node ahead on a specified road segment index
     * @param node
     * @param currentRoadSegmentIndex
     * @return
     */
    public boolean isNodeAhead(Node node, int currentRoadSegmentIndex) {
        // Compares each segment's second node from the current index onward, so a node at which
        // segment i ends counts as ahead.
        for(int i = currentRoadSegmentIndex; i < this.roadSegments.size(); i++) {
            if(this.roadSegments.get(i).getSecondNode().equals(node)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches with isSameAs rather than equals and returns the first matching index, or -1.
     */
    public int indexOf(RoadSegment roadSegment) {
        for(int i = 0; i < this.roadSegments.size(); i++) {
            if(this.roadSegments.get(i).isSameAs(roadSegment)) {
                return i;
            }
        }

        return -1;
    }


    /*
     *
     *  Getters and Setters
     *
     */
    public RoadSegment getFirstRoadSegment() {
        return this.roadSegments.get(0);
    }

    public RoadSegment getLastRoadSegment() {
        return this.roadSegments.get(this.roadSegments.size() - 1);
    }

    public Node getStartNode() {
        return this.getFirstRoadSegment().getFirstNode();
    }

    public Node getEndNode() {
        return this.getLastRoadSegment().getSecondNode();
    }

    public PathableLocation getStart() {
        return start;
    }

    public PathableLocation getEnd() {
        return end;
    }

    public List<RoadSegment> getRoadSegments() {
        return roadSegments;
    }

    public double getDistanceStartToStartNode() {
        return distanceStartToStartNode;
    }

    public double getDistanceEndToEndNode() {
        return distanceEndToEndNode;
    }
}
