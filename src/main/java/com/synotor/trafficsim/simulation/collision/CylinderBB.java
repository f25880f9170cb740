package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is supposed to handle intersections between objects by representing the object as multiple
 * vertical stacked cylinders, actual rotation of the object will be entirely handled by where the cylinders are up.
 */
public class CylinderBB {
    /**
     * Consecutive cylinder centres are spaced at 1.25 times the radius, measured along the
     * object's view direction.
     */
    public static final double CIRCLE_DISTANCE_MULTIPLIER = 1.25;
    private Vector3d centerLow;
    private double height;
    private double radius;

    /**
     * Creates a set of CylinderBBs fitting the given bounds.
     *
     * @param center The center location between lat./long.
     * @param width  The width of the object
     * @param length The length, perpendicular to the width, of the object
     * @param height The height of the object
     * @return A Collection of CylinderBBs fitting the described object
     */
    public static Collection<CylinderBB> fromBounds(Location center, final double width, final double length, final double height) {
        // Cylinders have a diameter equal to the shortest edge and are laid along the longest
        // edge. For example, width 2 and length 5 give radius 1 and span 3, with centres at 0,
        // 1.25, 2.5 and 3, so four cylinders. Equal edges give span 0 and a single cylinder.
        final double longestEdge = Math.max(width, length);
        final double shortestEdge = Math.min(width, length);
        List<CylinderBB> result = new ArrayList<>();
        final double circleRadius = shortestEdge / 2;

        final Vector3d lookVec = MathUtil.calculateViewVector(center.getPitch(), center.getYaw()).normalize();
        // Stepping back by half the long edge minus one radius puts the first cylinder's rim on
        // the rear end of the object.
        final Vector3d start = center.add(lookVec.multiply(-(longestEdge / 2 - circleRadius)));
        double distance = 0;
        while (true) {
            final Vector3d cylinderBBCenter = start.add(lookVec.multiply(distance));
            result.add(new CylinderBB(cylinderBBCenter, height, circleRadius));
            // Exact equality is reached because the step below is clamped to the span with
            // Math.min.
            if (distance == longestEdge - shortestEdge) {
                break;
            }
            distance = Math.min(distance + circleRadius * CIRCLE_DISTANCE_MULTIPLIER, longestEdge - shortestEdge);
        }
        return result;
    }

    public CylinderBB(Vector3d centerLow, double height, double radius) {
        this.centerLow = centerLow;
        this.height = height;
        this.radius = radius;
    }

    /**
     * Determines wether or not this CylinderBB intersects with another one.
     *
     * @param other The other one
     * @return Whether or not this cylinder intersects with the given cylinder
     */
    public boolean intersects(CylinderBB other) {
        // The height ranges are compared first. The circle test uses only x and z, so cylinders
        // stay upright whatever the pitch is.
        if (!MathUtil.doVerticalsIntersect(getMinY(), getMaxY(), other.getMinY(), other.getMaxY())) {
            return false;
        }
        return MathUtil.isCircleIntersectingCircle(centerLow.x, centerLow.z, radius, other.centerLow.x, other.centerLow.z, other.radius);
    }

    public double getMinY() {
        return centerLow.y;
    }

    public double getMaxY() {
        return centerLow.y + height;
    }

    public Vector3d getCenterLow() {
        return centerLow;
    }

    public Vector3d getCenterHigh() {
        return centerLow.add(0, height, 0);
    }

    public double getHeight() {
        return height;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * A copy of this cylinder moved by the given amounts; height and radius stay the same.
     */
    public CylinderBB add(double x, double y, double z) {
        return new CylinderBB(centerLow.add(x, y, z), height, radius);
    }
}
