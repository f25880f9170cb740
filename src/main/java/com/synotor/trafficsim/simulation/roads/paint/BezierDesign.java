/*
 * Paint design for a cubic Bézier stroke that reuses the dash pattern of a line design. The curve
 * is built in the horizontal x–z plane from two end locations and two control locations, then
 * flattened into a polyline whose points carry the horizontal distance walked so far. Hit testing
 * here and rendering in the helper both use that polyline, with heights blended between the two
 * ends.
 */
package com.synotor.trafficsim.simulation.roads.paint;

import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

public class BezierDesign extends LineDesign {

    /**
     * Returns the flattened points with their cumulative x–z length, plus the total length; every
     * returned vector has y set to 0, l2 is the end point and c1, c2 are the two controls.
     */
    public static final Tuple2d<List<Tuple2d<Vector3d, Double>>, Double> generateBezierCurve(Vector3d l1,
            Vector3d l2,
            Vector3d c1,
            Vector3d c2) {
        Path2D.Double path2D = new Path2D.Double();
        path2D.moveTo(l1.getX(), l1.getZ());
        path2D.curveTo(c1.getX(), c1.getZ(), c2.getX(), c2.getZ(), l2.getX(), l2.getZ());

        // With flatness 0 the iterator never stops early, so the curve is cut down to the 3-level
        // subdivision limit, at most 8 straight pieces.
        FlatteningPathIterator pathIterator = new FlatteningPathIterator(path2D.getPathIterator(null), 0.0D, 3);
        List<Tuple2d<Vector3d, Double>> allPoints = new ArrayList<>();

        double totalLength2d = 0.0D;
        Vector3d lastVec = null;

        while (!pathIterator.isDone()) {
            double[] arr = new double[6];
            pathIterator.currentSegment(arr);
            double x = arr[0];
            double z = arr[1];

            Vector3d vec = new Vector3d(x, 0.0D, z);

            if (lastVec != null) {
                totalLength2d += MathUtil.distance(lastVec.x, lastVec.z, vec.x, vec.z);
            }

            allPoints.add(new Tuple2d<>(vec, totalLength2d));

            lastVec = vec;

            pathIterator.next();
        }

        return new Tuple2d<>(allPoints, totalLength2d);
    }

    public BezierDesign(Segment[] segments) {
        super(segments);
    }

    @Override
    public double distanceTo(List<Vector3d> paintLocations, Vector3d position) {
        // Fewer than four locations leave the curve undefined, so the position counts as
        // infinitely far away.
        if (paintLocations.size() < 4) {
            return Double.MAX_VALUE;
        }

        Vector3d l1 = paintLocations.get(0);
        Vector3d l2 = paintLocations.get(1);
        Vector3d c1 = paintLocations.get(2);
        Vector3d c2 = paintLocations.get(3);

        Tuple2d<List<Tuple2d<Vector3d, Double>>, Double> bezierCurve = generateBezierCurve(l1, l2, c1, c2);

        double minDistance = Double.MAX_VALUE;
        for (int i = 0; i < bezierCurve.getFirst().size() - 1; i++) {
            Vector3d p1 = bezierCurve.getFirst().get(i).getFirst();
            Vector3d p2 = bezierCurve.getFirst().get(i + 1).getFirst();
            // Height is blended linearly by arc-length fraction, e.g. l1.y 0, l2.y 2 and a point
            // halfway along gives y 1; the smallest distance to any straight piece wins.
            p1.y = l1.y + ((l2.y - l1.y) *
                    (bezierCurve.getFirst().get(i).getSecond() / bezierCurve.getSecond()));
            p2.y = l1.y + ((l2.y - l1.y) *
                    (bezierCurve.getFirst().get(i + 1).getSecond() / bezierCurve.getSecond()));

            minDistance = Math.min(minDistance, MathUtil.distancePointLineSegment3d(p1, p2, position));
        }

        return minDistance;
    }

    @Override
    public Type getType() {
        return Type.BEZIER;
    }

    @Override
    public int getRequiredLocationsAmount() {
        // curve line v0 - v1, control points: v2 (moves towards v0), v3 (moves towards v1)
        return 4;
    }

}
