/*
 * Represents a road centreline in the XZ plane as a polyline of given points, with a yaw fixed at
 * each end. The constructor precomputes the cumulative horizontal distance to every point and a
 * yaw for every point. Progress queries search those distances linearly, either to interpolate a
 * position or to pick the yaw of the segment reached. Offsetting shifts each point sideways and
 * builds a new shape with the same end yaws. Sampling writes a height into each point from a
 * caller-supplied function.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea.shape;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.lanearea.LaneArea;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;

public class XZPointRoadShape implements XZRoadShape {

    private List<Vector3d> points = new ArrayList<>();
    /**
     * Cumulative XZ distance from the first point, one entry per point at the same index; it
     * starts at 0 and never decreases.
     */
    private List<Double> distanceFromStart2d = new ArrayList<>();

    private float startYaw, endYaw;
    private float[] yawArray;

    private final double length;

    /**
     * Keeps the caller's list rather than copying it. The first yaw is startYaw, each inner point
     * gets the yaw from itself toward the next point via LaneArea.generateYaw, and the last point
     * gets endYaw. Fewer than two points throws.
     */
    public XZPointRoadShape(List<Vector3d> points, float startYaw, float endYaw) {
        if (points.size() < 2) {
            throw new IllegalArgumentException("Failed to create XZApproxBezierRoadShape. points.size() < 2");
        }
        this.points = points;
        this.yawArray = new float[points.size()];
        this.startYaw = startYaw;
        this.endYaw = endYaw;

        Vector3d lastPoint = points.get(0);
        yawArray[0] = startYaw;
        distanceFromStart2d.add(0.0);

        double length = 0;

        for (int i = 1; i < points.size(); i++) {
            Vector3d p = points.get(i);

            length += MathUtil.distance(lastPoint.x, lastPoint.z, p.x, p.z);

            // from p -> next or endYaw if last
            float yaw = i + 1 < points.size() ? LaneArea.generateYaw(p, points.get(i + 1)) : endYaw;

            yawArray[i] = yaw;
            distanceFromStart2d.add(length);
            lastPoint = p;
        }
        this.length = length;
    }

    /**
     * Returns Double.MAX_VALUE when the height shape has equal minimum and maximum; otherwise
     * returns a tenth of the length, e.g. 5 for a length of 50.
     */
    @Override
    public double appropriateRenderSamplePointDistance(YRoadShape shape) {
        if (shape.getMinY() == shape.getMaxY()) {
            return Double.MAX_VALUE;
        }
        return length / 10;
    }

    /**
     * Moves each point by distance along a horizontal perpendicular to its incoming direction. For
     * inner points that direction comes from the previous point; for the two ends it comes from a
     * unit step along startYaw or endYaw.
     */
    @Override
    public XZRoadShape createOffset(double distance) {
        List<Vector3d> perpPoints = new ArrayList<>();
        // One unit from the first point along startYaw; subtracting it from the first point gives
        // a direction opposite to that step.
        Vector3d yawPitchCalcVec = points.get(0).add(new Vector3d(0, 0, -1).rotateY((float) Math.toRadians(-startYaw)));

        for (int i = 0; i < points.size(); i++) {
            Vector3d centerPoint = points.get(i);

            if (i + 1 == points.size()) {
                yawPitchCalcVec = points.get(points.size() - 1).add(
                        new Vector3d(0, 0, -1).rotateY((float) Math.toRadians(-endYaw))
                );
            }

            // for inner points, yawPitchCalcVec is points.get(i - 1)

            Vector3d perpVec = centerPoint
                    .subtract(new Vector3d(yawPitchCalcVec.x, centerPoint.y, yawPitchCalcVec.z))
                    .rotateY(1.5707964F)
                    .normalize()
                    .multiply(-distance);

            // perpVec is built by replacing the reference point's y with the centre point's y
            // before subtracting, which keeps the direction horizontal, then rotating a quarter
            // turn about Y, normalizing and scaling by -distance.
            perpPoints.add(centerPoint.add(perpVec));
            // The current point becomes the reference for the next one, so inner directions follow
            // the original polyline.
            yawPitchCalcVec = centerPoint;
        }
        return new XZPointRoadShape(perpPoints, startYaw, endYaw);
    }

    /**
     * Example with distances 0, 10 and 30: progress 0.5 means 15 units, and the first larger entry
     * is 30 at index 2, so the result lies (15 - 10) / 20 = 0.25 of the way from point 1 to point
     * 2. An exact match returns the stored point object itself.
     */
    @Override
    public Vector3d getPointAtProgress(float progress) {
        progress = MathUtil.clamp(progress, 0F, 1F);

        double distanceTravelled = this.length * progress;
        for (int i = 0; i < distanceFromStart2d.size(); i++) {
            double distanceFromStart = distanceFromStart2d.get(i);

            // At i = 0 the stored distance is 0 and the travelled distance is at least 0, so the
            // branch that reads index i - 1 is never taken there.
            if (distanceFromStart == distanceTravelled) {
                return points.get(i);
            } else if (distanceFromStart > distanceTravelled) {
                // The point is somewhere between the current point(i) and the previous point(i - 1).
                double previousDistanceFromStart = distanceFromStart2d.get(i - 1);

                double progressOnDivision = (distanceTravelled - previousDistanceFromStart) / (distanceFromStart - previousDistanceFromStart);
                return points.get(i - 1).add(points.get(i).subtract(points.get(i - 1)).multiply(progressOnDivision));
            }
        }
        return points.get(points.size() - 1);
    }

    /**
     * Yaw does not blend between points: the yaw of the point that starts the segment containing
     * the distance is returned, e.g. 15 units with distances 0, 10 and 30 gives yawArray[1].
     */
    @Override
    public float getAngleAtProgress(float progress) {
        if (progress <= 0F) {
            return startYaw;
        }
        if (progress >= 1F) {
            return endYaw;
        }

        // there are points.size() - 1 'lanes' between each every two points.
        double distanceTravelled = this.length * progress;
        for (int i = 0; i < yawArray.length; i++) {
            double distanceFromStart = distanceFromStart2d.get(i);

            if (distanceFromStart == distanceTravelled) {
                return yawArray[i];
            } else if (distanceFromStart > distanceTravelled) {
                return yawArray[i - 1];
            }
        }
        return endYaw;
    }

    /**
     * Writes each height straight into the shape's own point vectors and returns those same lists,
     * so the shape's points keep the last heights written; the 3D length comes from
     * MathUtil.distanceChained over them.
     */
    @Override
    public PointSample samplePoints(BiFunction<Double, Double, Double> yCoordinateProvider) {
        for (int i = 0; i < points.size(); i++) {
            // 2d distance of this point from the start
            double distanceFromStart = distanceFromStart2d.get(i);

            points.get(i).y = yCoordinateProvider.apply(distanceFromStart, length);
        }
        return new PointSample(points, distanceFromStart2d, this.length, MathUtil.distanceChained(points));
    }

    /**
     * Walks each polyline segment in steps of distance, adding an interpolated point at each step
     * and then the segment's end point. Stepping restarts at each segment's start. Example: a
     * 10-unit segment with distance 4 gives points at 0, 4 and 8, then the end at 10.
     */
    @Override
    public PointSample sampleEquidistantPoints(BiFunction<Double, Double, Double> yCoordinateProvider, double distance) {
        // linked hash set = same order
        Set<Vector3d> result = new LinkedHashSet<>();
        List<Double> distanceFromStart2d = new ArrayList<>();

        Vector3d p1 = points.get(0);

        double distanceFromStart = 0;

        for (int i = 1; i < points.size(); i++) {
            Vector3d p2 = points.get(i);
            // The full XZ difference, so scaling it by d / totalDistBetween lands d units along
            // the segment.
            Vector3d p1ToP2Norm = new Vector3d(p2.x - p1.x, 0, p2.z - p1.z);
            double totalDistBetween = MathUtil.distance(p1.x, p1.z, p2.x, p2.z);
            for (double d = 0; d < totalDistBetween; d += distance) {
                // intermediate point
                Vector3d ip = p1.add(p1ToP2Norm.multiply(d / totalDistBetween));
                // A distance is recorded only when the set accepts the point, which keeps
                // distanceFromStart2d aligned index by index with the set's iteration order.
                if (result.add(ip)) {
                    distanceFromStart2d.add(distanceFromStart + d);
                }
            }
            distanceFromStart += totalDistBetween;

            if (result.add(p2)) {
                distanceFromStart2d.add(distanceFromStart);
            }
            p1 = p2;
        }

        // Heights are applied in the set's insertion order; end points accepted into the set are
        // the shape's own vectors, so their y is overwritten too.
        double length3d = 0;
        Vector3d lastVec = null;
        int i = 0;
        for (Vector3d p : result) {
            // y coordinate of this point on the 3rd dimension
            p.y = yCoordinateProvider.apply(
                    distanceFromStart2d.get(i),
                    this.length
            );
            if (lastVec != null) {
                length3d += lastVec.distanceTo(p);
            }
            lastVec = p;
            i++;
        }
        // The reported 2D length is the whole polyline length, not one recomputed from the
        // samples.
        return new PointSample(new ArrayList<>(result), distanceFromStart2d, this.length, length3d);
    }

    @Override
    public double length() {
        return length;
    }
}
