package com.synotor.trafficsim.simulation.pathing.algorithms.strict;

import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.PathingInstruction;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.algorithms.astar.LinearPathingInstruction;
import com.synotor.trafficsim.simulation.pathing.lanearea.LaneArea;
import com.synotor.trafficsim.simulation.pathing.lanearea.PathableArea;

import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StrictPathFinder {

    public static Path splineTo(GLocation start, GLocation end, Collection<PathableArea> pathableAreas,
                                boolean allowFallbackYCalculation) {
        //bezier curve generation:
        double lineLength = start.distance(end) / 2D;

        // Control points sit half the start-to-end distance from each end: off the start along yaw
        // + 90 and off the end along yaw - 90, so the curve leaves and arrives along those
        // headings.
        double p1x = start.x + lineLength * Math.cos(Math.toRadians(start.getYaw() + 90F));
        double p1z = start.z + lineLength * Math.sin(Math.toRadians(start.getYaw() + 90F));

        double p2x = end.x + lineLength * Math.cos(Math.toRadians(end.getYaw() - 90F));
        double p2z = end.z + lineLength * Math.sin(Math.toRadians(end.getYaw() - 90F));

        Path2D.Double path2D = new Path2D.Double();
        path2D.moveTo(start.getX(), start.getZ());
        path2D.curveTo(p1x, p1z, p2x, p2z, end.getX(), end.getZ());

        // Flattening uses a flatness of 0.1 and at most 4 subdivision levels. The output is only
        // move and line segments, so the first two array slots are always the point.
        FlatteningPathIterator pathIterator = new FlatteningPathIterator(path2D.getPathIterator(null),
                0.1D, 4);
        List<GLocation> locations = new ArrayList<>();
        while (!pathIterator.isDone()) {
            double[] array = new double[6];
            pathIterator.currentSegment(array);

            double x = array[0];
            double z = array[1];

            Double y = null;

            // Y comes from the first area in iteration order that contains the point. Overlapping
            // areas therefore resolve by collection order.
            for (PathableArea area : pathableAreas) {
                if (area.contains(x, z)) {
                    y = area.getLocationAt(x, z, false).getFirst().getY();
                    break;
                }
            }

            if (y == null) {
                if (allowFallbackYCalculation) {
                    // Fallback carries the previous point's Y forward, or the start's Y for the
                    // first point. The height stays flat across gaps between areas.
                    y = !locations.isEmpty() ? locations.get(locations.size() - 1).y : start.y;
                }else {
                    //do not return a path with glitched out Y coordinates
                    return new Path();
                }
            }

            float yaw = 0;
            float pitch = 0;

            // The first point keeps yaw and pitch of 0 here. It is overwritten below with the
            // start's values.
            if (!locations.isEmpty()) {
                GLocation lastLoc = locations.get(locations.size() - 1);

                Vector3d curLoc = new Vector3d(x, y, z);

                yaw = LaneArea.generateYaw(lastLoc, curLoc);
                pitch = LaneArea.generatePitch(lastLoc, curLoc);
            }

            locations.add(new GLocation((byte) 1, x, y, z, yaw, pitch));

            pathIterator.next();
        }
        if (locations.isEmpty()) {
            return new Path();
        }

        //populate the first and last element with the passed
        //yaw and pitch values in the start and end arguments:
        locations.get(0).setYaw(start.getYaw());
        locations.get(0).setPitch(start.getPitch());
        locations.get(locations.size() - 1).setYaw(end.getYaw());
        locations.get(locations.size() - 1).setPitch(end.getPitch());

        return new Path(Arrays.asList(new LinearPathingInstruction(locations)));
    }

    public static Tuple2d<Path, PathableLocation> followLane(int startRoadSegmentIndex, int startLaneIndex, float startLaneProgress,
                                                             List<RoadSegment> route, double maxPathLength) {

        List<PathingInstruction> instructions = new ArrayList<>();

        double currentPathLength = 0D;

        RoadSegment lastRoadSegment = route.get(startRoadSegmentIndex); //default value just to be safe
        int lastLaneIndex = startLaneIndex; //default value just to be safe
        float lastLaneProgress = startLaneProgress;

        int currentLaneIndex = startLaneIndex;

        for (int roadSegmentIndex = startRoadSegmentIndex; roadSegmentIndex < route.size(); roadSegmentIndex++) {

            RoadSegment currentRoadSegment = route.get(roadSegmentIndex);

            //load lane
            Lane lane = currentRoadSegment.getLaneDynamically(route.get(Math.max(roadSegmentIndex - 1, startRoadSegmentIndex)),
                    currentLaneIndex);
            if (lane == null) {
                break; //no lane to follow any further
            }
            currentLaneIndex = lane.getLaneIndex();

            //get the start progress on the road segment.
            float startProgress = roadSegmentIndex == startRoadSegmentIndex ? startLaneProgress : 0F;

            //save the path length to the current distance threshold
            double distanceLeftOnLane = lane.length() - lane.length() * startProgress;
            currentPathLength += distanceLeftOnLane;

            //Generate the PathingInstruction:
            //Calculates where we end:
            // *if path threshold is not yet exhausted, then we end at the end of the current LaneArea
            // *if path threshold is reached during the current LaneArea, then we calculate the progress at which
            //  it is reached & end there
            float endProgress;
            if (currentPathLength <= maxPathLength) { //path threshold not yet exhausted
                endProgress = 1F;
            }else { //path threshold reached; now it's time to calculate where it ends on the current LaneArea
                //distance from the start of the lane until the threshold is reached
                double distLeftTillThreshold = maxPathLength - (currentPathLength - lane.length());
                endProgress = (float) (distLeftTillThreshold / lane.length());
            }

            instructions.add(lane.getLaneArea().createPathingInstruction((byte) 1, startProgress, endProgress));

            lastRoadSegment = currentRoadSegment;
            lastLaneIndex = currentLaneIndex;
            lastLaneProgress = endProgress;

            // When the total lands exactly on the maximum, endProgress stays 1 and the loop still
            // stops.
            if (currentPathLength >= maxPathLength) {
                break;
            }
        }

        // The goal is the end of the final instruction, together with the segment, lane and
        // progress where following stopped.
        if (instructions.isEmpty()) {
            return new Tuple2d<>(new Path(), null);
        }
        GLocation lastLoc = instructions.get(instructions.size() - 1).locationAtProgress(1D);
        PathableLocation goal = new PathableLocation(lastRoadSegment, lastLaneIndex, lastLaneProgress,
                0D, lastLoc.x, lastLoc.y, lastLoc.z, lastLoc.getYaw(), lastLoc.getPitch());

        return new Tuple2d<>(new Path(instructions), goal);
    }
}
