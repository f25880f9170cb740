/*
 * Bundles one sampling of a road shape: the points, the cumulative XZ distance from the start for
 * the point at the same index, and the path's total XZ and 3D lengths.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea.shape;

import com.synotor.cmf.util.Vector3d;

import java.util.List;

public class PointSample {
    public final List<Vector3d> points;
    public final List<Double> distanceFromStart2d;
    public final double length2d;
    public final double length3d;

    public PointSample(List<Vector3d> points, List<Double> distanceFromStart2d, double length2d, double length3d) {
        this.points = points;
        this.distanceFromStart2d = distanceFromStart2d;
        this.length2d = length2d;
        this.length3d = length3d;
    }
}
