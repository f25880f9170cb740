/*
 * Models a lane lying along a road segment. Subclasses supply a horizontal footprint, a progress
 * value along the lane and the center location at a given progress, and this class combines them.
 * The vertical containment check and getLocationAt both compute the progress of an x/z position
 * first. The containment check then compares against the segment's height at that progress, while
 * getLocationAt looks up the center location there. Static helpers turn two points into a pitch
 * and a yaw in degrees.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea;

import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.render.RoadSegmentRenderer;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.PathingInstruction;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.function.Function;

public abstract class LaneArea implements PathableArea {

    /**
     * Angle between the line vec1→vec2 and the horizontal, from asin(height difference / 3D
     * distance), so its size is 0..90 degrees before the sign is applied. Example: (0,0,0)→(0,1,1)
     * gives asin(1/√2) = 45, and since it rises the result is -45. Level or coincident points
     * return 0 before the division.
     */
    public static float generatePitch(Vector3d vec1, Vector3d vec2) {
        double hypotenuseLength = Math.sqrt(Math.pow((vec2.x - vec1.x), 2) + Math.pow((vec2.y - vec1.y), 2) + Math.pow((vec2.z - vec1.z), 2));

        double heightDifference = Math.abs(vec2.y - vec1.y);
        if(heightDifference == 0 || hypotenuseLength == 0) return 0.0f;

        double steepnessRadians = Math.asin(heightDifference / hypotenuseLength);
        float pitch = (float) Math.toDegrees(steepnessRadians);

        // Ascending segments get a negative pitch
        if (vec1.y < vec2.y) pitch *= -1;

        return pitch;
    }

    /**
     * Heading from atan2(dx, dz), negated and passed through MathUtil.yawTo360. Example: a target
     * straight along +z gives 0, and one along +x gives -90 before normalisation.
     */
    public static float generateYaw(Vector3d vec1, Vector3d vec2) {
        double angle = -Math.toDegrees(Math.atan2(vec2.x - vec1.x, vec2.z - vec1.z));

        return MathUtil.yawTo360((float)angle);
    }

    /**
     * Read by the vertical check in contains to get the road height at a progress.
     */
    protected final RoadSegment roadSegment;

    public LaneArea(RoadSegment roadSegment) {
        this.roadSegment = roadSegment;
    }

    public abstract void render(Renderer renderer, RoadSegment roadSegment, int laneIndex, RoadSegmentRenderer.Properties renderProperties, Function<Vector3d, Vector3d> modifier);

    public abstract double getLaneWidth();

    public abstract double getLaneLength();

    /**
     * The point must first fall inside the horizontal footprint. It may then be at most
     * maxVerticalDistanceToCounter above the road height at its progress, or at most
     * maxVerticalDistanceToCounter2 below it. Exactly on the road passes. Example: road y 5,
     * position y 6.5, limits 1 and 2, so 1.5 above exceeds 1 and the result is false.
     */
    public boolean contains(Vector3d position, double maxVerticalDistanceToCounter, double maxVerticalDistanceToCounter2) {
        if(!contains(position.x, position.z)) return false;

        float progress = getProgress(position.x, position.z);
        double y = roadSegment.getYAtProgress(progress);

        if(position.y < y) {
            if(y - position.y > maxVerticalDistanceToCounter2) return false;
        } else if(position.y - y > maxVerticalDistanceToCounter) return false;

        return true;
    }

    public abstract float getProgress(double x, double z);

    @Override
    public Tuple2d<Location, Float> getLocationAt(double x, double z, boolean getCenter) {
        float progress = getProgress(x, z);
        Location result = getCenterLocationAt(progress);
        if (!getCenter) { result.x = x; result.z = z; }
        return new Tuple2d<>(result, progress);
    }

    public abstract Location getCenterLocationAt(float progress);

    public abstract AxisAlignedBB createAllEncompassingBB(RoadSegment roadSegment);

    public abstract PathingInstruction createPathingInstruction(byte gear, float startProgress, float endProgress);

    public abstract boolean laneCenterIntersectsOtherCenter(LaneArea other);
}
