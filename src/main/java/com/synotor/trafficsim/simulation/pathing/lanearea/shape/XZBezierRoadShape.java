/*
 * Represents a road centreline in the horizontal XZ plane as a chain of cubic Bézier curves. The
 * total length is the sum of the curve lengths. Progress queries map a 0–1 fraction of that total
 * to one curve and a fraction within that curve, then ask the curve for a point or an angle.
 * Offsetting samples each curve and pushes every sample sideways along the curve normal. It then
 * refits cubic curves to the shifted points with a least-squares fit that splits recursively until
 * the error is within tolerance. Sampling flattens the chain into line segments through
 * java.awt.geom and adds a height from a caller-supplied function.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea.shape;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.CubicBezier;
import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

public class XZBezierRoadShape implements XZRoadShape {

    /**
     * Curves in path order; the constructor rejects an empty list, so index 0 always exists.
     */
    private final CubicBezier[] curves;
    /**
     * Sum of the curve lengths; progress values are fractions of this total.
     */
    private final double length;

    /**
     * Copies the list into an array and totals the lengths in the same pass; an empty list throws
     * IllegalArgumentException.
     */
    public XZBezierRoadShape(List<CubicBezier> curves) {
        if (curves.isEmpty()) {
            throw new IllegalArgumentException("Failed to create XZBezierRoadShape. Curves is empty!");
        }
        this.curves = new CubicBezier[curves.size()];
        double length = 0;
        for (int i = 0; i < curves.size(); i++) {
            this.curves[i] = curves.get(i);
            length += curves.get(i).getLength();
        }
        this.length = length;
    }

    /**
     * Wraps one curve in a list so the main constructor can be reused.
     */
    public XZBezierRoadShape(CubicBezier curve) {
        this(new ArrayList<>(Arrays.asList(curve)));
    }

    /**
     * Samples each curve at 21 evenly spaced parameters and shifts every sample sideways by the
     * given distance. The shifted points from all curves are joined in order and refitted into a
     * new chain of curves. The sign of the distance picks the side, as generateOffsetLane shows.
     */
    @Override
    public XZRoadShape createOffset(double distance) {
        List<Vector3d> rawOffsetPoints = new ArrayList<>();

        for (CubicBezier bz : curves) {
            rawOffsetPoints.addAll(generateOffsetLane(
                    new Vector3d(bz.getP1()[0], 0, bz.getP1()[1]), new Vector3d(bz.getCP1()[0], 0, bz.getCP1()[1]),
                    new Vector3d(bz.getCP2()[0], 0, bz.getCP2()[1]), new Vector3d(bz.getP2()[0], 0, bz.getP2()[1]),
                    20,
                    distance
            ));
        }

        // Largest allowed XZ distance between a shifted sample and the refitted curve before
        // fitRecursive splits the samples.
        double tolerance = 0.2;

        List<BezierSegment> rightLaneSegments = fitAdaptively(rawOffsetPoints, tolerance);
        List<CubicBezier> offsetCurves = new ArrayList<>();
        // Refitted control points hold their coordinates in x and z; these are mapped back to the
        // two-dimensional pairs that CubicBezier takes.
        for (BezierSegment bs : rightLaneSegments) {
            offsetCurves.add(new CubicBezier(
                    bs.controlPoints[0].x, bs.controlPoints[0].z,
                    bs.controlPoints[1].x, bs.controlPoints[1].z,
                    bs.controlPoints[2].x, bs.controlPoints[2].z,
                    bs.controlPoints[3].x, bs.controlPoints[3].z
            ));
        }
        return new XZBezierRoadShape(offsetCurves);
    }

    /**
     * Picks the curve that covers the progress, converts the progress into a length fraction
     * within that curve, and evaluates the curve there; the y of the result is always 0.
     */
    @Override
    public Vector3d getPointAtProgress(float progress) {
        int index = getBezierAtProgress(progress);
        float relProg = getRelativeProgress(index, progress);
        double[] point = curves[index].getPointAtFraction(relProg);
        return new Vector3d(point[0], 0, point[1]);
    }

    @Override
    public float getAngleAtProgress(float progress) {
        int index = getBezierAtProgress(progress);
        float relProg = getRelativeProgress(index, progress);
        CubicBezier curve = curves[index];
        // The fraction is turned back into a distance along this curve, and getCurveParameter
        // converts that distance into the curve parameter used for the angle lookup.
        double rawAngle = curve.getAngleAtParameter(curve.getCurveParameter(curve.getLength() * relProg));
        // The raw angle is shifted by 90 degrees, then passed through MathUtil.yawTo360 to give
        // the returned yaw.
        return MathUtil.yawTo360((float) rawAngle - 90.0F);
    }

    /**
     * Builds one continuous Path2D from the curves and lets FlatteningPathIterator replace it with
     * straight segments within 0.1 of the curves, subdividing at most 4 levels deep.
     */
    @Override
    public PointSample samplePoints(BiFunction<Double, Double, Double> yCoordinateProvider) {
        List<Vector3d> points = new ArrayList<>();
        Path2D.Double path2D = new Path2D.Double();

        // Only the first curve's start point is used; each later curveTo starts where the previous
        // curve ended.
        path2D.moveTo(curves[0].getP1()[0], curves[0].getP1()[1]);
        for (int i = 0; i < curves.length; i++) {
            CubicBezier curve = curves[i];
            path2D.curveTo(
                    curve.getCP1()[0], curve.getCP1()[1],
                    curve.getCP2()[0], curve.getCP2()[1],
                    curve.getP2()[0], curve.getP2()[1]
            );
        }

        FlatteningPathIterator pathIterator = new FlatteningPathIterator(path2D.getPathIterator(null), 0.1, 4);

        Vector3d lastVec = null;
        double dist2d = 0, dist3d = 0;
        List<Double> distanceFromStart2d = new ArrayList<>();
        while (!pathIterator.isDone()) {
            double[] array = new double[6];
            pathIterator.currentSegment(array);
            // FlatteningPathIterator reports only move and line segments here, and their end point
            // sits in the first two array slots, so each step yields one vertex.
            double x = array[0];
            double z = array[1];
            if (lastVec != null) {
                dist2d += MathUtil.distance(lastVec.x, lastVec.z, x, z);
            }
            distanceFromStart2d.add(dist2d);

            // Height comes from the provider, given the horizontal distance travelled so far and
            // the total curve length; the 3D length then adds the distances between consecutive
            // vertices, including that height.
            Vector3d vec = new Vector3d(x, yCoordinateProvider.apply(dist2d, length), z);
            if (lastVec != null) {
                dist3d += lastVec.distanceTo(vec);
            }
            lastVec = vec;
            points.add(vec);
            pathIterator.next();
        }
        return new PointSample(points, distanceFromStart2d, dist2d, dist3d);
    }

    @Override
    public PointSample sampleEquidistantPoints(BiFunction<Double, Double, Double> yCoordinateProvider, double distance) {
        return null;
    }

    @Override
    public double appropriateRenderSamplePointDistance(YRoadShape shape) {
        return 0;
    }

    @Override
    public double length() {
        return length;
    }

    /**
     * Converts overall progress into a length fraction along curve index. Example with curve
     * lengths 10 and 30: progress 0.5 is 20 units, and curve 1 spans 10 to 40, so the result is
     * (20 - 10) / 30 ≈ 0.33. Progress before the curve's start gives 0, and progress past its end
     * gives 1.
     */
    private float getRelativeProgress(int index, float progress) {
        checkValidIndex(index);
        if (progress <= 0.0F) {
            return 0.0F;
        }
        if (progress >= 1.0F) {
            return 1.0F;
        }
        // A single curve spans the whole length, so overall progress already equals the fraction
        // within it.
        if (curves.length == 1) {
            return progress;
        }
        double segmentLength = curves[index].getLength();
        double lengthProgress = length * progress;
        // Distance at the end of curve index, since getLengthUpUntil includes that curve.
        double lengthToIndex = getLengthUpUntil(index);

        if (lengthProgress >= lengthToIndex) {
            return 1.0F;
        }

        if (lengthToIndex - segmentLength >= lengthProgress) {
            return 0F;
        }
        return (float) MathUtil.clamp(
                MathUtil.divide(lengthProgress - (lengthToIndex - segmentLength), segmentLength, 0),
                0.0,
                1.0
        );
    }

    /**
     * Returns the first curve whose cumulative end distance reaches progress times total length.
     * With lengths 10 and 30, progress 0.25 (10 units) gives index 0 and 0.26 gives index 1.
     * Progress at or outside 0 and 1 maps to the first or last curve.
     */
    private int getBezierAtProgress(float progress) {
        if (progress <= 0.0F) {
            return 0;
        }
        if (progress >= 1.0F) {
            return curves.length - 1;
        }
        double goal = length * progress;
        double currentlyTravelled = 0;
        for (int i = 0; i < curves.length; i++) {
            CubicBezier bz = curves[i];
            currentlyTravelled += bz.getLength();
            if (currentlyTravelled >= goal) {
                return i;
            }
        }
        // Reached only if rounding leaves the cumulative sum just below the goal.
        return curves.length - 1;
    }

    /**
     * Inclusive: sums the lengths of curves 0 through index.
     */
    private double getLengthUpUntil(int index) {
        checkValidIndex(index);
        double result = 0;
        for (int i = 0; i <= index; i++) {
            result += curves[i].getLength();
        }
        return result;
    }

    private void checkValidIndex(int index) {
        if (index < 0 || index >= curves.length) {
            throw new IllegalArgumentException("Index is less than 0 or greater than curves.length.");
        }
    }

    /**
     * Evaluates the cubic Bernstein form at t using only the x and z of the control points; the y
     * of the result is 0.
     */
    public Vector3d getBezierPoint(Vector3d p0, Vector3d p1, Vector3d p2, Vector3d p3, double t) {
        double u = 1 - t;
        double tt = t * t, uu = u * u, uuu = uu * u, ttt = tt * t;
        double x = uuu * p0.x + 3 * uu * t * p1.x + 3 * u * tt * p2.x + ttt * p3.x;
        double z = uuu * p0.z + 3 * uu * t * p1.z + 3 * u * tt * p2.z + ttt * p3.z;
        return new Vector3d(x, 0, z);
    }

    // First derivative of Bezier
    public Vector3d getBezierDerivative(Vector3d p0, Vector3d p1, Vector3d p2, Vector3d p3, double t) {
        double u = 1 - t;
        double x = 3 * u * u * (p1.x - p0.x) + 6 * u * t * (p2.x - p1.x) + 3 * t * t * (p3.x - p2.x);
        double z = 3 * u * u * (p1.z - p0.z) + 6 * u * t * (p2.z - p1.z) + 3 * t * t * (p3.z - p2.z);
        return new Vector3d(x, 0, z);
    }

    /**
     * Samples segments + 1 points from t = 0 to t = 1 and moves each one along the unit normal
     * (-tangent.z, tangent.x) by offsetDistance. Example: at point (0, 0) with tangent (2, 0), the
     * normal is (0, 1), and an offset of 3 gives (0, 3).
     */
    public List<Vector3d> generateOffsetLane(Vector3d p0, Vector3d p1, Vector3d p2, Vector3d p3, int segments, double offsetDistance) {
        List<Vector3d> lanePoints = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            Vector3d point = getBezierPoint(p0, p1, p2, p3, t);
            Vector3d tangent = getBezierDerivative(p0, p1, p2, p3, t);

            // Normal = rotate tangent 90° CCW
            double length = Math.sqrt((tangent.x * tangent.x) + (tangent.z * tangent.z));
            // Points with a zero-length tangent are dropped, so fewer than segments + 1 points can
            // come back.
            if (length == 0) continue; // degenerate
            double normalX = -tangent.z / length;
            double normalY = tangent.x / length;

            // Offset along the normal
            double laneX = point.x + normalX * offsetDistance;
            double laneY = point.z + normalY * offsetDistance;
            lanePoints.add(new Vector3d(laneX, 0, laneY));
        }
        return lanePoints;
    }

    /**
     * Keeps the first and last points as the curve's endpoints and solves for the two inner
     * control points by least squares. The samples get evenly spaced parameters t = i / (n - 1),
     * not parameters spaced by distance.
     */
    public Vector3d[] fitBezierToPoints(List<Vector3d> points) {
        int n = points.size();
        if (n < 4) {
            throw new IllegalArgumentException("Need at least 4 points to fit a cubic Bezier curve.");
        }

        // Endpoints
        Vector3d p0 = points.get(0);
        Vector3d p3 = points.get(n - 1);

        // Build the normal equations
        // We'll solve X = [p1, p2] minimizing sum( (P(t) - Q(t))^2 )
        // where Q(t) = (1-t)^3*p0 + 3t(1-t)^2*p1 + 3t^2(1-t)*p2 + t^3*p3

        // We define the basis functions:
        // B1(t) = 3(1-t)^2 t
        // B2(t) = 3(1-t) t^2

        // We'll accumulate these sums:
        // a11 = sum(B1(t)*B1(t)), a12 = sum(B1(t)*B2(t)), a22 = sum(B2(t)*B2(t))
        // b1 = sum(B1(t)*(points - B0    *p0 - B3    *p3))
        // b2 = sum(B2(t)*(...))

        double a11 = 0, a12 = 0, a22 = 0;
        double bx_1 = 0, bx_2 = 0; // x coordinates
        double by_1 = 0, by_2 = 0; // z coordinates

        for (int i = 0; i < n; i++) {
            double t = i / (double) (n - 1);
            double u = 1 - t;

            // Basis functions for p1, p2
            double b1 = 3 * u * u * t;
            double b2 = 3 * u * t * t;

            // Basis functions for p0, p3
            double baseExponent0 = u * u * u;
            double baseExponent3 = t * t * t;

            // Subtracting the endpoint terms leaves only what the inner control points must
            // explain.
            double targetX = points.get(i).x - (baseExponent0 * p0.x) - (baseExponent3 * p3.x);
            double targetY = points.get(i).z - (baseExponent0 * p0.z) - (baseExponent3 * p3.z);

            // Accumulate sums
            a11 += b1 * b1;
            a12 += b1 * b2;
            a22 += b2 * b2;

            bx_1 += b1 * targetX;
            bx_2 += b2 * targetX;

            by_1 += b1 * targetY;
            by_2 += b2 * targetY;
        }

        // Solve for p1 and p2 from the normal equations:
        // [a11 a12] [p1x p2x] = [bx_1 bx_2]
        // [a12 a22] [p1y p2y]   [by_1 by_2]

        // We'll do a simple 2x2 solve for X and Y separately.
        double a21 = a12; // symmetrical

        // Solve for p1x, p2x
        double det = (a11 * a22) - (a12 * a21);
        // A near-zero determinant leaves the system unsolvable, so the inner control points are
        // placed one and two thirds along the chord, which gives a straight line from the first
        // point to the last.
        if (Math.abs(det) < 1e-7) {
            // Degenerate matrix, fallback
            Vector3d p1 = new Vector3d(p0.x + ((p3.x - p0.x) / 3.0), 0, p0.z + ((p3.z - p0.z) / 3.0));
            Vector3d p2 = new Vector3d(p0.x + 2.0 * (p3.x - p0.x) / 3.0, 0, p0.z + 2.0 * (p3.z - p0.z) / 3.0);
            return new Vector3d[]{p0, p1, p2, p3};
        }

        // Cramer's rule on the symmetric 2x2 system, applied once for x and once for z with the
        // same determinant.
        double p1x = (bx_1 * a22 - bx_2 * a12) / det;
        double p2x = (a11 * bx_2 - a21 * bx_1) / det;

        // Solve for p1y, p2y
        double p1y = (by_1 * a22 - by_2 * a12) / det;
        double p2y = (a11 * by_2 - a21 * by_1) / det;

        Vector3d p1 = new Vector3d(p1x, 0, p1y);
        Vector3d p2 = new Vector3d(p2x, 0, p2y);
        return new Vector3d[]{p0, p1, p2, p3};
    }

    /**
     * Non-static inner class, so each instance is tied to an XZBezierRoadShape; the array is
     * expected to hold four control points in curve order.
     */
    public class BezierSegment {
        // 4 control points: [p0, p1, p2, p3]
        public Vector3d[] controlPoints;

        public BezierSegment(Vector3d[] controlPoints) {
            this.controlPoints = controlPoints;
        }
    }

    /**
     * Collects the fitted segments in path order in a fresh list; consecutive segments share their
     * joining point.
     */
    public List<BezierSegment> fitAdaptively(List<Vector3d> points, double maxError) {
        List<BezierSegment> segmentsList = new ArrayList<>();
        fitRecursive(points, maxError, segmentsList);
        return segmentsList;
    }

    /**
     * Fits one cubic to all points, then finds the largest XZ gap between each point and the curve
     * at the same uniform parameter used in the fit.
     */
    private void fitRecursive(List<Vector3d> points, double maxError, List<BezierSegment> results) {
        int n = points.size();
        if (n < 4) {
            // Too few points for a cubic; fitBezierToPoints rejects this with an exception.
            Vector3d[] directFit = fitBezierToPoints(points);
            results.add(new BezierSegment(directFit));
            return;
        }

        // 1 Fit
        Vector3d[] candidateCurve = fitBezierToPoints(points);

        // 2 Measure error
        int maxErrorIndex = -1;
        double maxSeenErrorSq = -1;

        for (int i = 0; i < n; i++) {
            double t = i / (double) (n - 1);
            Vector3d curvePoint = getBezierPoint(candidateCurve[0], candidateCurve[1], candidateCurve[2], candidateCurve[3], t);
            double dx = points.get(i).x - curvePoint.x;
            double dy = points.get(i).z - curvePoint.z;
            double errorSq = dx * dx + dy * dy;
            if (errorSq > maxSeenErrorSq) {
                maxSeenErrorSq = errorSq;
                maxErrorIndex = i;
            }
        }

        // The segment is kept if the largest gap is within maxError, or if n is below 7, because
        // two halves of at least 4 points each that share one point need at least 7 points.
        double finalMaxError = Math.sqrt(maxSeenErrorSq);

        // 3 If error <= maxError, or too few points to split into two cubics, accept this segment
        if (finalMaxError <= maxError || n < 7) {
            results.add(new BezierSegment(candidateCurve));
        } else {
            // 4 Split the points around 'maxErrorIndex'
            // We'll do a simple approach: if maxErrorIndex < 3 or > (n-4), clamp.
            // Then split into [0..maxErrorIndex], [maxErrorIndex..n-1]
            if (maxErrorIndex < 3) maxErrorIndex = 3;
            if (maxErrorIndex > n - 4) maxErrorIndex = n - 4;

            // The split point goes into both halves so adjacent fitted segments meet there; the
            // copies detach the halves from sublist views of the parent list.
            List<Vector3d> leftPoints = new ArrayList<>(points.subList(0, maxErrorIndex + 1));
            List<Vector3d> rightPoints = new ArrayList<>(points.subList(maxErrorIndex, n));

            // Recur
            fitRecursive(leftPoints, maxError, results);
            // The left half is fitted first so results stay in path order.
            fitRecursive(rightPoints, maxError, results);
        }
    }
}
