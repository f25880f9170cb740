/*
 * Builds a lane from an ordered polyline of center points. Setup offsets each point sideways by
 * half the width to get left and right edges and joins them into a closed x/z polygon for
 * containment. It also stores a yaw/pitch and a cumulative horizontal distance per point. Progress
 * is horizontal distance from the first point divided by total horizontal length. getProgress,
 * getCenterLocationAt and createPathingInstruction convert through that cumulative array. All
 * lists and arrays share the indices of centerPoints and are filled by setupArea, which the
 * constructor runs before anything else can read them.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea;

import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector2f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.render.RoadSegmentRenderer;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.algorithms.astar.LinearPathingInstruction;
import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PathLaneArea extends LaneArea {

    /**
     * Closed polygon in the x/z plane: the left edge traced forward, then the right edge backward.
     */
    private Path2D area; //Could be many different types

    private List<Vector3d> leftPoints;
    private List<Vector3d> centerPoints;
    private List<Vector3d> rightPoints;

    /**
     * Per center point; getX holds the yaw and getZ the pitch, describing the segment toward the
     * next point.
     */
    private Vector2f[] yawPitchArray;
    /**
     * Cumulative x/z distance from the first center point; index 0 is 0, values never decrease,
     * and the last equals length2d.
     */
    private double[] distanceFromStart2dArray;

    private double width;

    /**
     * length sums 3D segment lengths and is reported as the lane length; length2d ignores height
     * and is the divisor for every progress value.
     */
    private double length, length2d;

    public PathLaneArea(RoadSegment roadSegment, List<Vector3d> centerPoints, double width) {
        super(roadSegment);
        this.centerPoints = centerPoints;
        this.width = width;

        // The yaws of the segment's two end nodes fix the sideways offset at the first and last
        // center points.
        setupArea(roadSegment.getFirstNode().getYaw(), roadSegment.getSecondNode().getYaw());
    }

    private void setupArea(float startYaw, float endYaw) {
        area = new Path2D.Double();

        yawPitchArray = new Vector2f[centerPoints.size()];
        distanceFromStart2dArray = new double[centerPoints.size()];

        rightPoints = new ArrayList<>();
        leftPoints = new ArrayList<>();

        double distanceFromStart2d = 0.0, distanceFromStart = 0.0;


        // Reference point one unit from the first center point, oriented by the start yaw. The
        // first edge offset is then perpendicular to the start node's heading rather than to the
        // first segment.
        Vector3d yawPitchCalcVec = centerPoints.get(0).add(new Vector3d(0,0,-1).rotateY((float)Math.toRadians(-startYaw)));

        for (int i = 0; i < centerPoints.size(); i++) {
            Vector3d centerPoint = centerPoints.get(i);

            // On the last point the reference switches to one derived from endYaw, so the final
            // offset follows the end node's heading. Points in between use the previous center
            // point (set at the loop's end), making their offset perpendicular to the incoming
            // segment.
            if (i + 1 == centerPoints.size()) {
                yawPitchCalcVec = centerPoints.get(centerPoints.size() - 1).add(new Vector3d(0,0,-1).rotateY((float)Math.toRadians(-endYaw)));
            }

            // The reference's y is replaced by the center's y, so the offset is horizontal. It is
            // turned 90 degrees about Y, normalised and scaled to (width + 0.01) / 2. Example:
            // width 3 puts each edge 1.505 from the center.
            Vector3d perpVec = centerPoint.subtract(new Vector3d(yawPitchCalcVec.x,centerPoint.y,yawPitchCalcVec.z)).rotateY((float) (Math.PI/2)).normalize().multiply((width + 0.01) / 2);

            Vector3d leftPoint = centerPoint.add(perpVec);
            Vector3d rightPoint = centerPoint.add(perpVec.multiply(-1));

            leftPoints.add(leftPoint);
            rightPoints.add(rightPoint);

            if(i == 0) area.moveTo(leftPoint.x, leftPoint.z);
            else area.lineTo(leftPoint.x, leftPoint.z);

            // The last point has no successor, so it takes endYaw and repeats the previous point's
            // pitch.
            float yaw = (i + 1 < centerPoints.size()) ? LaneArea.generateYaw(centerPoint, centerPoints.get(i+1)) : endYaw;
            float pitch = (i + 1 < centerPoints.size()) ? LaneArea.generatePitch(centerPoint, centerPoints.get(i+1)) : yawPitchArray[i-1].getZ();
            yawPitchArray[i] = new Vector2f(yaw, pitch);

            // Example: points (0,0,0), (3,0,4), (3,0,10) give cumulative distances 0, 5, 11 and
            // length2d 11.
            if (i > 0) {
                Vector3d prevPoint = centerPoints.get(i-1);
                distanceFromStart2d += MathUtil.distance(prevPoint.x, prevPoint.z, centerPoint.x, centerPoint.z);
                distanceFromStart += prevPoint.distanceTo(centerPoint);
            }
            distanceFromStart2dArray[i] = distanceFromStart2d;

            yawPitchCalcVec = centerPoint;
        }

        this.length2d = distanceFromStart2d;
        this.length = distanceFromStart;

        //Construct curve back
        for(int i = rightPoints.size() - 1; i >= 0; i--) {
            Vector3d rightPoint = rightPoints.get(i);
            area.lineTo(rightPoint.x, rightPoint.z);
        }
        // Returning to the first left point closes the polygon after the right edge has been
        // walked backward.
        area.lineTo(leftPoints.get(0).x, leftPoints.get(0).z);

    }

    @Override
    public void render(Renderer renderer, RoadSegment roadSegment, int laneIndex, RoadSegmentRenderer.Properties renderProperties, Function<Vector3d, Vector3d> modifier) {
        // Each layer is drawn only when its flag is set. The expanse color is chosen from the
        // first point's yaw, and the text sits one unit above the segment center. Every position
        // passes through modifier.
        if(renderProperties.isRenderExpanse()) RoadSegmentRenderer.renderLaneExpanse(renderer, leftPoints, rightPoints, modifier, renderProperties.getExpanseColorSupplier().apply(yawPitchArray[0].getX()));
        if(renderProperties.isRenderCenter()) RoadSegmentRenderer.renderLaneCenter(renderer, centerPoints, getLaneLength(),  modifier, renderProperties.getCenterColorSupplier().apply(roadSegment));
        if(renderProperties.isRenderText()) RoadSegmentRenderer.renderText(renderer, modifier.apply(roadSegment.getCenter().add(0.0, 1.0, 0.0)), roadSegment.getProperties());
    }

    @Override
    public double getLaneWidth() {
        return width;
    }

    @Override
    public double getLaneLength() {
        return this.length;
    }

    @Override
    public boolean contains(double x, double z) {
        return area.contains(x, z);
    }

    /**
     * Returns the index i of the nearest segment (i to i+1) and its x/z distance. With fewer than
     * two points the loop does nothing and the result is (-1, Double.MAX_VALUE). Equal distances
     * replace the current best, so at a shared vertex the later segment wins.
     */
    private Tuple2d<Integer, Double> getClosestCenterPoint(double x, double z) {
        int closestIndex = -1;
        double closestDistance = Double.MAX_VALUE;

        for(int i = 0; i < centerPoints.size() - 1; i++) {
            Vector3d centerPoint = centerPoints.get(i);
            Vector3d nextCenterPoint = centerPoints.get(i + 1);

            double distance = Line2D.ptSegDist(centerPoint.x,centerPoint.z,nextCenterPoint.x,nextCenterPoint.z,x,z);

            if(distance > closestDistance) continue;

            closestIndex = i;
            closestDistance = distance;
        }

        return new Tuple2d<>(closestIndex, closestDistance);
    }

    @Override
    public double getMinDistanceToCenterLine2d(double x, double z) {
        return getClosestCenterPoint(x,z).getSecond();
    }

    @Override
    public float getProgress(double x, double z) {
        float result = -1.0f;

        int closestIndex = getClosestCenterPoint(x,z).getFirst();
        if(closestIndex != -1) {
            Vector3d closestPoint = centerPoints.get(closestIndex);

            // closestPointNext equals the next center point.
            Vector3d directionVec = centerPoints.get(closestIndex + 1).subtract(closestPoint);

            Vector3d closestPointNext = closestPoint.add(directionVec);

            // Project the position onto the closest segment via a perpendicular line
            Point2D.Double intersection = MathUtil.nonParallelLineIntersection2D(closestPoint.x, closestPoint.z, closestPointNext.x, closestPointNext.z,x, z, x+directionVec.z, z-directionVec.x);
            // A null projection prints a stack trace and yields -1 instead of throwing.
            if(intersection == null) {
                (new NullPointerException("Intersection is null!")).printStackTrace();
                return result;
            }

            // Horizontal segment length, read from the cumulative array rather than recomputed.
            double closestVecLength = distanceFromStart2dArray[closestIndex + 1] - distanceFromStart2dArray[closestIndex];
            double progressOnClosest = intersection.distance(closestPoint.x, closestPoint.z) / closestVecLength;

            double distanceToClosest = closestVecLength * progressOnClosest + (closestIndex > 0 ? distanceFromStart2dArray[closestIndex] : 0.0);

            result = MathUtil.clamp((float) (distanceToClosest / this.length2d), 0.0f, 1.0f);
        }

        return result;
    }

    @Override
    public Location getCenterLocationAt(float progress) {
        progress = MathUtil.clamp(progress, 0.0f, 1.0f);

        double distanceTravelled = this.length2d * progress;

        for(int i = 0; i < distanceFromStart2dArray.length; i++) {
            double distanceFromStart = distanceFromStart2dArray[i];
            if(distanceFromStart == distanceTravelled) {
                return new Location(centerPoints.get(i), yawPitchArray[i].getX(), yawPitchArray[i].getZ());
            } else if(distanceFromStart > distanceTravelled) {
                double previousDistanceFromStart = distanceFromStart2dArray[i-1];
                double progressOnDivision = (distanceTravelled - previousDistanceFromStart) / (distanceFromStart - previousDistanceFromStart);
                Vector3d posOnDivision = centerPoints.get(i - 1).add(centerPoints.get(i).subtract(centerPoints.get(i-1)).multiply(progressOnDivision));
                return new Location(posOnDivision, yawPitchArray[i-1].getX(), yawPitchArray[i-1].getZ());
            }
        }

        return null;
    }

    @Override
    public AxisAlignedBB createAllEncompassingBB(RoadSegment roadSegment) {
        List<Vector3d> allPoints = new ArrayList<>(leftPoints);
        allPoints.addAll(rightPoints);

        Vector3d[] minMax = MathUtil.createMinMax(allPoints);
        AxisAlignedBB bb = new AxisAlignedBB(minMax[0].x, minMax[0].y, minMax[0].z, minMax[1].x, minMax[1].y, minMax[1].z);

        return bb;
    }

    @Override
    public LinearPathingInstruction createPathingInstruction(byte gear, float startProgress, float endProgress) {
        startProgress = MathUtil.clamp(startProgress, 0.0f, 1.0f);
        endProgress = MathUtil.clamp(endProgress, 0.0f, 1.0f);

        List<GLocation> wayPoints = new ArrayList<>();

        for(int i = 0; i < centerPoints.size(); i++) {
            double pointProgress = distanceFromStart2dArray[i] / this.length2d;

            // Points before the start are skipped; index 0 has progress 0, so the interpolation
            // below can always read i-1.
            if (startProgress > pointProgress) continue;

            if(wayPoints.isEmpty()) {
                Vector3d centerPoint;
                Vector2f yawPitch;
                if(pointProgress > startProgress) {
                    yawPitch = yawPitchArray[i-1];
                    double progressOnDivision = (startProgress * this.length2d - distanceFromStart2dArray[i-1]) / (distanceFromStart2dArray[i] - distanceFromStart2dArray[i-1]);
                    centerPoint = centerPoints.get(i - 1).add(centerPoints.get(i).subtract(centerPoints.get(i-1)).multiply(progressOnDivision));
                } else {
                    centerPoint = centerPoints.get(i);
                    yawPitch = yawPitchArray[i];
                }
                wayPoints.add(new GLocation(gear,centerPoint.x, centerPoint.y, centerPoint.z, yawPitch.getX(), yawPitch.getZ()));

                // On the last center point, or when the start lies before this point, the point is
                // also handled as an end waypoint below.
                if(i + 1 < centerPoints.size() && pointProgress <= startProgress) continue;
            }

            Vector3d centerPoint;
            Vector2f yawPitch;
            // The end falls inside the segment ending at point i, so the point is placed
            // proportionally between i-1 and i with segment i-1's yaw and pitch.
            if(pointProgress > endProgress) {
                yawPitch = yawPitchArray[i-1];
                double progressOnDivision = (endProgress * this.length2d - distanceFromStart2dArray[i-1]) / (distanceFromStart2dArray[i] - distanceFromStart2dArray[i-1]);
                centerPoint = centerPoints.get(i - 1).add(centerPoints.get(i).subtract(centerPoints.get(i-1)).multiply(progressOnDivision));
            } else {
                centerPoint = centerPoints.get(i);
                yawPitch = yawPitchArray[i];
            }
            wayPoints.add(new GLocation(gear,centerPoint.x, centerPoint.y, centerPoint.z, yawPitch.getX(), yawPitch.getZ()));

            if(pointProgress > endProgress) break;
        }

        return new LinearPathingInstruction(wayPoints);
    }

    @Override
    public boolean laneCenterIntersectsOtherCenter(LaneArea other) {
        if(other instanceof PathLaneArea pathLaneArea) {
            for (int i = 0; i < centerPoints.size() - 1; i++) {
                Vector3d thisLine0 = centerPoints.get(i);
                Vector3d thisLine1 = centerPoints.get(i + 1);

                for(int j = 0; j < pathLaneArea.centerPoints.size() - 1; j++) {
                    Vector3d otherLine0 = pathLaneArea.centerPoints.get(j);
                    Vector3d otherLine1 = pathLaneArea.centerPoints.get(j + 1);

                    Point2D.Double intersection = MathUtil
                            .nonParallelLineSegmentIntersection2D(thisLine0.x, thisLine0.z, thisLine1.x, thisLine1.z,
                                    otherLine0.x, otherLine0.z, otherLine1.x, otherLine1.z);

                    if(intersection != null) {
                        double yThis = getLocationAt(intersection.x, intersection.y, false).getFirst().y;
                        double yOther = pathLaneArea.getLocationAt(intersection.x, intersection.y, false).getFirst().y;

                        if(Math.abs(yThis - yOther) > 1) continue;
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
