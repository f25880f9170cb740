/*
 * Models a lane as the strip between a left and a right XZ outline, with a center line for
 * progress and a separate profile giving height along the lane. The constructor samples all three
 * outlines to build a flat polygon for hit tests and a bounding box. It then drops the side
 * samples but keeps the center samples, their cumulative 2D distances and both lengths, which
 * progress lookup, path building and crossing checks all read. The first render resamples all
 * three outlines at render spacing and keeps them, so from then on those shared center values come
 * from that sampling. Progress is 2D distance along the center line divided by its 2D length.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea;

import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.render.RoadSegmentRenderer;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.algorithms.astar.LinearPathingInstruction;
import com.synotor.trafficsim.simulation.pathing.lanearea.shape.PointSample;
import com.synotor.trafficsim.simulation.pathing.lanearea.shape.XZRoadShape;
import com.synotor.trafficsim.simulation.pathing.lanearea.shape.YRoadShape;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public class ShapeLaneArea extends LaneArea {

    /**
     * Flat outline in the XZ plane used by contains, built once in setup.
     */
    private Path2D area;
    /**
     * Computed once from the first side samples and not updated when render resamples.
     */
    private AxisAlignedBB allEncompassingBB;
    private final XZRoadShape leftShape, centerShape, rightShape;
    private final YRoadShape yShape;
    private final double width;
    /** Length of center */
    private double length3d;
    /** Length when viewed from above */
    private double length2d;
    /**
     * Yaw of the center shape at progress 0, passed to the expanse color supplier.
     */
    private final float startYaw;

    /**
     * Center samples, replaced once by the first render; index i here matches index i in
     * distanceFromStart2d.
     */
    private List<Vector3d> centerPoints;
    /** Distance from starting point */
    private List<Double> distanceFromStart2d;
    /** Point render locations for rendering capacity/text */
    private Map<Integer, Vector3d> textRenderLocationCache = new HashMap<>();
    /**
     * Null between setup and the first render; render uses a null leftPoints as its signal that
     * resampling is still pending.
     */
    private List<Vector3d> leftPoints, rightPoints;

    public ShapeLaneArea(Lane lane, XZRoadShape leftShape, XZRoadShape center, XZRoadShape rightShape, YRoadShape yShape) {
        super(lane);
        // Width comes from the segment properties, not from the distance between the side shapes.
        this.width = lane.getRoadSegment().getProperties().getLaneWidth();
        this.leftShape = leftShape;
        this.centerShape = center;
        this.rightShape = rightShape;
        this.yShape = yShape;
        this.startYaw = center.getAngleAtProgress(0);

        // Must run after all shapes are assigned, since sampling reads yShape and the three
        // outlines.
        setup();
    }

    private void setup() {
        // Generate points, then clear them after setup
        createPointsIfAbsent(false);

        // Only the side outlines feed the bounding box.
        List<Vector3d> allPoints = new ArrayList<>(this.leftPoints);
        allPoints.addAll(rightPoints);

        // Create bounding box
        Vector3d[] minMax = MathUtil.createMinMax(allPoints);
        this.allEncompassingBB = new AxisAlignedBB(minMax[0].x, minMax[0].y, minMax[0].z, minMax[1].x, minMax[1].y, minMax[1].z);

        // Create area
        this.area = new Path2D.Double();
        // The polygon runs forward along the left samples, then backward along the right ones, and
        // closes at the first left sample, giving one loop without a crossing at the ends.
        area.moveTo(this.leftPoints.get(0).x, this.leftPoints.get(0).z);
        for (int i = 1; i < this.leftPoints.size(); i++) {
            area.lineTo(this.leftPoints.get(i).x, this.leftPoints.get(i).z);
        }
        area.lineTo(rightPoints.get(rightPoints.size() - 1).x, rightPoints.get(rightPoints.size() - 1).z);
        for (int i = rightPoints.size() - 2; i >= 0; i--) {
            area.lineTo(rightPoints.get(i).x, rightPoints.get(i).z);
        }
        area.lineTo(this.leftPoints.get(0).x, this.leftPoints.get(0).z);

        // Null out points
        this.leftPoints = null;
        this.rightPoints = null;
    }

    private void createPointsIfAbsent(boolean sampleForRendering) {
        // Init center points
        if (centerPoints == null) {
            // Center state is filled only while null, so render must null centerPoints first to
            // get render-spaced center samples.
            PointSample centerPointSample = sample(centerShape, sampleDistance(centerShape, sampleForRendering));
            this.centerPoints = centerPointSample.points;
            this.distanceFromStart2d = centerPointSample.distanceFromStart2d;
            length3d = centerPointSample.length3d;
            length2d = centerPointSample.length2d;
        }
        // Init left points
        if (leftPoints == null) leftPoints = sample(leftShape, sampleDistance(leftShape, sampleForRendering)).points;
        // Init right points
        if (rightPoints == null) rightPoints = sample(rightShape, sampleDistance(rightShape, sampleForRendering)).points;
    }

    /**
     * Null makes sample use the shape's own samplePoints instead of equidistant points.
     */
    private Double sampleDistance(XZRoadShape shape, boolean sampleForRendering) {
        return sampleForRendering ? shape.appropriateRenderSamplePointDistance(yShape) : null;
    }

    private PointSample sample(XZRoadShape shape, Double distance) {
        // Height for a sample is read from yShape at that sample's fraction of the total 2D
        // length, so a point halfway along in plan view gets the profile's height at 0.5.
        BiFunction<Double, Double, Double> func = (distFromStart2d, totalLength) ->
                this.yShape.getYAtProgress((float) MathUtil.divide(
                distFromStart2d,
                totalLength,
                1
        ));
        return distance != null ?
                shape.sampleEquidistantPoints(func, distance) :
                shape.samplePoints(func);
    }

    @Override
    public void render(Renderer renderer, RoadSegment roadSegment, int laneIndex, RoadSegmentRenderer.Properties renderProperties, Function<Vector3d, Vector3d> modifier) {
        // Create new center points for rendering with the render sample distance
        if (this.leftPoints == null) {
            // Runs only on the first render, because afterwards leftPoints stays set; this also
            // replaces length2d, length3d and distanceFromStart2d used by getProgress and
            // createPathingInstruction.
            this.centerPoints = null;
            createPointsIfAbsent(true);
        }

        // Render
        if (renderProperties.isRenderExpanse()) {
            // Expanse color depends only on the lane's starting yaw, while the center color
            // depends on the segment.
            RoadSegmentRenderer.renderLaneExpanse(renderer, leftPoints, rightPoints, modifier, renderProperties.getExpanseColorSupplier().apply(startYaw));
        }
        if (renderProperties.isRenderCenter()) {
            RoadSegmentRenderer.renderLaneCenter(renderer, centerPoints, length3d, modifier, renderProperties.getCenterColorSupplier().apply(roadSegment));
        }
        if (renderProperties.isRenderText()) {
            // Capacity text is drawn only for lane 0 and only when capacity is zero or more.
            final boolean renderCapacity = laneIndex == 0 && roadSegment.getProperties().getCapacity() >= 0;
            final boolean isVehiclesBanned = roadSegment.getProperties().getVehicleBanHandler().affectsLane(laneIndex);
            Vector3d textLocation = modifier.apply(getOrCreateTextRenderLocation(roadSegment, laneIndex));
            if (renderCapacity) {
                RoadSegmentRenderer.renderText(renderer, textLocation, roadSegment.getProperties(), true, false);
                // When both texts are shown, the ban text is lifted 0.5 above the capacity text.
                textLocation = textLocation.add(0, 0.5, 0);
            }
            if (isVehiclesBanned) {
                RoadSegmentRenderer.renderText(renderer, textLocation, roadSegment.getProperties(), false, true);
            }
        }
    }

    /**
     * Caches the unmodified position per lane index; the render modifier is applied after the
     * lookup so it is not baked into the cache.
     */
    private Vector3d getOrCreateTextRenderLocation(RoadSegment roadSegment, int laneIndex) {
        Vector3d result = this.textRenderLocationCache.get(laneIndex);
        if (result == null) {
            Lane lane = roadSegment.getLaneByIndex(laneIndex);
            // Midpoint of the lane, raised 0.25.
            result = lane.getLocation(0.5F).add(0, 0.25, 0);

            this.textRenderLocationCache.put(laneIndex, result);
        }
        return result;
    }

    @Override
    public double getLaneWidth() {
        return width;
    }

    @Override
    public double getLaneLength() {
        return length3d;
    }

    @Override
    public boolean contains(double x, double z) {
        // Tests a 0.0002-wide square centered on (x, z) against the polygon, so a point lying on
        // the outline still counts as inside.
        final double tolerance = 0.0001;
        double recX = x - tolerance, recZ = z - tolerance;
        double sideLength = tolerance * 2;
        return area.intersects(recX, recZ, sideLength, sideLength);
    }

    /**
     * Returns the index of the start of the nearest center segment and its 2D distance, or -1 and
     * Double.MAX_VALUE when there are fewer than two center points.
     */
    private Tuple2d<Integer, Double> getClosestCenterPoint(double x, double z) {
        int closestIndex = -1;
        double closestDistance = Double.MAX_VALUE;

        for (int i = 0; i < this.centerPoints.size() - 1; i++) {
            Vector3d centerPoint = this.centerPoints.get(i);
            final Vector3d nextCenterPoint = this.centerPoints.get(i+1);
            final double distance = Line2D.ptSegDist(centerPoint.x, centerPoint.z, nextCenterPoint.x, nextCenterPoint.z, x, z);

            // On equal distances the later segment wins.
            if (!(distance > closestDistance)) {
                closestIndex = i;
                closestDistance = distance;
            }
        }

        return new Tuple2d<>(closestIndex, closestDistance);
    }

    @Override
    public double getMinDistanceToCenterLine2d(double x, double z) {
        return this.getClosestCenterPoint(x, z).getSecond();
    }

    @Override
    public float getProgress(double x, double z) {
        // A lane with no 2D length counts as fully traversed.
        if (this.length2d <= 0) {
            return 1;
        }

        float result = 0;
        final int closestIndex = getClosestCenterPoint(x, z).getFirst();
        if (closestIndex != -1) {
            final Vector3d closestPoint = this.centerPoints.get(closestIndex);
            // closestPointNext ends up equal to the next center point.
            final Vector3d directionVec = this.centerPoints.get(closestIndex + 1).subtract(closestPoint);
            final Vector3d closestPointNext = closestPoint.add(directionVec);
            // Intersect the closest segment with its perpendicular through (x, z)
            final Point2D.Double intersection = MathUtil.nonParallelLineIntersection2D(
                    closestPoint.x,
                    closestPoint.z,
                    closestPointNext.x,
                    closestPointNext.z,
                    x,
                    z,
                    x + directionVec.z,
                    z - directionVec.x
            );

            // Logs a stack trace and returns progress 0 instead of throwing.
            if (intersection == null) {
                new NullPointerException("Intersection is null!").printStackTrace();
                return result;
            }

            // Calculate progress
            final double closestVecLength = this.distanceFromStart2d.get(closestIndex + 1) - this.distanceFromStart2d.get(closestIndex);
            // The foot point's distance from the segment start divided by the segment's 2D length
            // gives the fraction along that segment.
            final double progressOnClosest = MathUtil.divide(intersection.distance(closestPoint.x, closestPoint.z), Math.sqrt(directionVec.x * directionVec.x + directionVec.z * directionVec.z), 1);
            // Example: segment spanning cumulative distances 10 to 14, foot point halfway, gives
            // 10 + 4 × 0.5 = 12.
            final double distanceToClosest = closestVecLength * progressOnClosest + (closestIndex > 0 ? this.distanceFromStart2d.get(closestIndex) : 0);
            // With length2d 40, 12 / 40 gives progress 0.3; the clamp keeps points past either end
            // within 0 to 1.
            result = MathUtil.clamp((float) (distanceToClosest / this.length2d), 0, 1);
        }
        return result;
    }

    @Override
    public PathableLocation getCenterLocationAt(float progress) {
        Vector3d point = centerShape.getPointAtProgress(progress);
        // The outline's own y is overridden by the height profile, and the location is made with
        // offset 0 and gear 1.
        point.y = yShape.getYAtProgress(progress);
        float yaw = centerShape.getAngleAtProgress(progress);
        float pitch = yShape.getPitchAtProgress(progress);

        return new PathableLocation(lane.getRoadSegment(), lane.getLaneIndex(), progress, 0, point.x, point.y, point.z, yaw, pitch, (byte) 1);
    }

    @Override
    public Tuple2d<Location, Float> getLocationAt(double x, double z, boolean getCenter) {
        float progress = getProgress(x, z);
        PathableLocation result = getCenterLocationAt(progress);

        // Off-center locations keep the center's height and angles but take the given x and z,
        // recording their horizontal distance to the center line.
        if (!getCenter) {
            result.setDistanceToGuideLine(MathUtil.distance(x, z, result.x, result.z));
            result.x = x;
            result.z = z;
        }

        return new Tuple2d<>(result, progress);
    }

    @Override
    public double getYAt(float progress) {
        return this.yShape.getYAtProgress(progress);
    }

    @Override
    public List<Vector3d> calculateGuardrailLocations(boolean left, double distanceOffset) {
        // Guardrails sit half a lane width plus 0.7 plus the given offset from the center, e.g.
        // width 3 and offset 0 gives 2.2; left uses the negative offset.
        final double offset = this.width / 2.0 + 0.7 + distanceOffset;
        return sample(this.centerShape.createOffset(left ? -offset : offset), 0.5).points;
    }

    /**
     * The segment argument is ignored; the box cached in setup is returned.
     */
    @Override
    public AxisAlignedBB createAllEncompassingBB(RoadSegment roadSegment) {
        return allEncompassingBB;
    }

    @Override
    public LinearPathingInstruction createPathingInstruction(byte gear, float startProgress, float endProgress) {
        // A lane with no 2D length yields a single waypoint at the first center point with
        // progress 1.
        if (this.length2d <= 0) {
            float[] yawPitch = calculateYawPitch(1.0F);
            return new LinearPathingInstruction(new ArrayList<>(List.of(new PathableLocation(lane.getRoadSegment(), lane.getLaneIndex(), 1, 0, centerPoints.get(0).x, this.yShape.getYAtProgress(1.0F), centerPoints.get(0).z, yawPitch[0], yawPitch[1], gear))));
        }

        startProgress = MathUtil.clamp(startProgress, 0, 1);
        endProgress = MathUtil.clamp(endProgress, 0, 1);
        List<PathableLocation> wayPoints = new ArrayList<>();
        // Create all points in area
        for (int i = 0; i < this.centerPoints.size(); i++) {
            // Center points before startProgress are skipped.
            final double pointProgress = distanceFromStart2d.get(i) / this.length2d;

            if (startProgress > pointProgress) {
                continue;
            }

            // The first kept point yields the start waypoint, interpolated back onto the previous
            // segment when the start falls between samples.
            if (wayPoints.isEmpty()) {
                Vector3d centerPoint;
                if (pointProgress > startProgress) {
                    // Example: length2d 40, start 0.3, previous and current cumulative distances
                    // 10 and 20, gives (12 − 10) / 10 = 0.2 of the way along.
                    final double progressOnDivision = MathUtil.divide(this.length2d * startProgress - this.distanceFromStart2d.get(i - 1), this.distanceFromStart2d.get(i) - this.distanceFromStart2d.get(i - 1), 1);
                    centerPoint = centerPoints.get(i - 1).add(centerPoints.get(i).subtract(centerPoints.get(i - 1)).multiply(progressOnDivision));
                } else {
                    centerPoint = this.centerPoints.get(i);
                }
                // Height, yaw and pitch come from the shapes at the waypoint's progress, not from
                // the interpolated point.
                final float prog = (float) Math.min(pointProgress, startProgress);
                float[] yawPitch = calculateYawPitch(prog);
                wayPoints.add(new PathableLocation(lane.getRoadSegment(), lane.getLaneIndex(), prog, 0, centerPoint.x, this.yShape.getYAtProgress(prog), centerPoint.z, yawPitch[0], yawPitch[1], gear));

                // If the start lies exactly on this point and it was not the last point, the loop
                // moves on. Otherwise the current point is also handled as an end waypoint below.
                if (pointProgress <= startProgress && i + 1 < this.centerPoints.size()) {
                    continue;
                }
            }

            Vector3d centerPoint;
            // Trace: samples at progress 0, 0.25, 0.5 and 1 with start 0.3 and end 0.6 give
            // waypoints 0.3 (interpolated), 0.5 (sample) and 0.6 (interpolated), then the loop
            // stops.
            if (pointProgress > endProgress) {
                // Interpolate between previous and this point
                final double progressOnDivision = MathUtil.divide(this.length2d * endProgress - this.distanceFromStart2d.get(i - 1), this.distanceFromStart2d.get(i) - this.distanceFromStart2d.get(i - 1), 1);
                centerPoint = this.centerPoints.get(i - 1).add(this.centerPoints.get(i).subtract(this.centerPoints.get(i - 1)).multiply(progressOnDivision));
            } else {
                centerPoint = this.centerPoints.get(i);
            }
            final float prog = (float) Math.min(pointProgress, endProgress);
            float[] yawPitch = calculateYawPitch(prog);
            wayPoints.add(new PathableLocation(lane.getRoadSegment(), lane.getLaneIndex(), prog, 0, centerPoint.x, this.yShape.getYAtProgress(prog), centerPoint.z, yawPitch[0], yawPitch[1], gear));

            // The first sample past the end produces the interpolated end waypoint and ends the
            // loop.
            if (pointProgress > endProgress) {
                break;
            }
        }

        return new LinearPathingInstruction(wayPoints);
    }

    private float[] calculateYawPitch(float progress) {
        final float yaw = this.centerShape.getAngleAtProgress(progress);
        final float pitch = this.yShape.getPitchAtProgress(progress);
        return new float[]{yaw, pitch};
    }

    @Override
    public boolean laneCenterIntersectsOtherCenter(LaneArea other) {
        // Only another ShapeLaneArea is compared; any other area type gives false. Each pair of
        // center segments is tested, so cost grows with the product of both sample counts.
        if (other instanceof ShapeLaneArea shapeLaneArea) {
            for (int i = 0; i < this.centerPoints.size() - 1; i++) {
                Vector3d thisLine0 = this.centerPoints.get(i);
                Vector3d thisLine1 = this.centerPoints.get(i + 1);
                for (int j = 0; j < shapeLaneArea.centerPoints.size() - 1; j++) {
                    Vector3d otherLine0 = shapeLaneArea.centerPoints.get(j);
                    Vector3d otherLine1 = shapeLaneArea.centerPoints.get(j + 1);

                    // Segments are crossed in the XZ plane, with the hit point's z stored in
                    // intersection.y.
                    final Point2D.Double intersection = MathUtil.nonParallelLineSegmentIntersection2D(
                            thisLine0.x,
                            thisLine0.z,
                            thisLine1.x,
                            thisLine1.z,
                            otherLine0.x,
                            otherLine0.z,
                            otherLine1.x,
                            otherLine1.z
                    );
                    if (intersection != null) {
                        double yThis = getLocationAt(intersection.x, intersection.y, false).getFirst().y,
                                yOther = shapeLaneArea.getLocationAt(intersection.x, intersection.y, false).getFirst().y;
                        // Crossings whose lane heights differ by more than 1 are treated as one
                        // lane passing over the other, and the search continues.
                        if (Math.abs(yThis - yOther) > 1) {
                            continue;
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }
}
