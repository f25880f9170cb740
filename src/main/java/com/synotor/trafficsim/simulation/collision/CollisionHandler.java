/*
 * Answers collision questions for the traffic simulation: whether an obstacle is held at a traffic
 * light or is likely to stay still, which obstacle lies inside a pather's rectangular look-ahead
 * area, and where a moving obstacle's path first meets nearby obstacles. The motion checks follow
 * chains of vehicles through each path planner's last non-null decision. They store each answer
 * per obstacle in the Observer's ObstacleObserver, so later queries for that obstacle reuse it.
 * The path checks build one CollisionTransformer per obstacle pair, let the caller adjust it, and
 * pass it to getEgoCollisionFromTransformer. The remaining helpers build and print axis-aligned
 * boxes.
 */
package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DecisionBlockResult;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.Observer;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.ObstacleObserver;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.DecisionBlockState;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.ObstacleOnPathStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.StateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.TrafficLightOnPathStateReason;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.Collection;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public final class CollisionHandler {

    /**
     * Tells whether the obstacle is stopping for a traffic light it must obey, either itself or
     * through the vehicles that block it; the search starts at depth 0.
     */
    public static boolean deepSearchIsObstacleStoppingForTrafficLight(Observer observer, Obstacle obstacle) {
        return deepSearchIsObstacleStoppingForTrafficLight(observer, obstacle, 0);
    }

    /**
     * @param obstcleDepth Counts how deep in an obstacle stack the obstacles are supposed to be found
     */
    private static boolean deepSearchIsObstacleStoppingForTrafficLight(Observer observer, Obstacle obstacle, int obstcleDepth) {
        // Only vehicles have a path planner to inspect, so any other obstacle is answered false
        // and nothing is cached for it.
        if (!(obstacle instanceof Vehicle vehicle)) return false;

        ObstacleObserver obstacleObserver = observer.getOrCreateObstacleObserver(obstacle);

        // A cached answer ends the search here, so a chain of queued vehicles is walked once and
        // later queries for any vehicle on it are answered from the cache.
        if (obstacleObserver.cachedMotionState(MotionState.STOPPING_FOR_TRAFFIC_LIGHT) != null) return obstacleObserver.cachedMotionState(MotionState.STOPPING_FOR_TRAFFIC_LIGHT);

        boolean isStoppingForTrafficLight = false;

        DecisionBlockState lastState = vehicle.getPathPlanner().getLastNonNullDecision().getState();
        // A non-null result from forEachStateReason is taken to mean that some reason of the last
        // decision matched.
        boolean isDirectlyStoppingForTrafficLight = lastState.forEachStateReason(state -> isValidTrafficLightStopReason(vehicle, state)) != null;

        if (isDirectlyStoppingForTrafficLight) {
            isStoppingForTrafficLight = true;
        }
        else if (obstcleDepth < 10) { // Cap number of iterations at 10
            Obstacle obstacleThatCutPath = vehicle.getPathPlanner().getObstacleThatCutDefinitePath();
            if (obstacleThatCutPath != null) {
                isStoppingForTrafficLight = deepSearchIsObstacleStoppingForTrafficLight(observer, obstacleThatCutPath, obstcleDepth + 1);
            }
        }

        // Every vehicle visited on the way down is cached, including a false caused by reaching
        // the depth cap.
        obstacleObserver.cacheMotionState(MotionState.STOPPING_FOR_TRAFFIC_LIGHT, isStoppingForTrafficLight);
        return isStoppingForTrafficLight;
    }

    /**
     * @param indefinitely If this is true, will only return true if the obstacle is motionless indefinitely
     */
    public static boolean isObstacleLikelyToStayMotionless(Observer observer, Obstacle obstacle, boolean indefinitely) {
        // The indefinitely flag selects a separate cache entry, so the two kinds of answer never
        // overwrite each other.
        return isObstacleLikelyToStayMotionless(observer, obstacle, indefinitely, 0);
    }

    /**
     * @param searchDepth Counts how deep down an obstacle-chain we are
     */
    private static boolean isObstacleLikelyToStayMotionless(Observer observer, Obstacle obstacle, boolean indefinitely, int searchDepth) {
        // An obstacle that is not a MovingObstacle always counts as staying still, and that answer
        // is not cached.
        if (!(obstacle instanceof MovingObstacle)) return true;

        MotionState motionState = indefinitely ? MotionState.MOTIONLESS_INDEFINITELY : MotionState.MOTIONLESS;
        ObstacleObserver obstacleObserver = observer.getOrCreateObstacleObserver(obstacle);

        if (obstacleObserver.cachedMotionState(motionState) != null) return obstacleObserver.cachedMotionState(motionState);

        boolean isMotionless = false;

        if (obstacle instanceof Vehicle vehicle) {
            isMotionless = isVehicleMotionless(vehicle, indefinitely, searchDepth);
        }
        else if (obstacle instanceof EntityMO mo){
            WrapperEntity entity = mo.getEntity();

            // An entity that is neither living nor carrying passengers is taken not to move on its
            // own.
            if (!entity.isLivingEntity() && !entity.hasAnyPassengers()) {
                isMotionless = true;
            }

            // Any EntityMO that the observer has counted as not moving for more than 200 ticks
            // also counts as motionless.
            if (obstacleObserver.getTicksNotMoving() > 200) {
                isMotionless = true;
            }
        }

        obstacleObserver.cacheMotionState(motionState, isMotionless);
        return isMotionless;
    }

    /**
     * A vehicle is motionless only while fully stopped, and then only if its last decision names a
     * reason that will hold it.
     */
    private static boolean isVehicleMotionless(Vehicle vehicle, boolean indefinitely, int searchDepth) {
        if (!vehicle.isFullyStopped()) return false;

        // A one-element array lets the lambda set the result, since a captured local variable
        // would have to be effectively final.
        boolean[] isMotionless = new boolean[]{false};

        DecisionBlockResult result = vehicle.getPathPlanner().getLastNonNullDecision();

        result.getState().forEachStateReason(reason -> {
            // Stopping for a red traffic light counts as motionless, but not as motionless indefinitely
            if (isValidTrafficLightStopReason(vehicle, reason)) {
                // Returning true reports this reason as the match; for indefinite queries the
                // match yields false, because the light is expected to change.
                isMotionless[0] = !indefinitely;
                return true;
            }

            if (reason instanceof ObstacleOnPathStateReason obb) {
                Obstacle obstacleOnPath = obb.getObstacle();
                // Only at depth 0, and only when the last decision failed, does the vehicle
                // inherit the stillness of the obstacle on its path. The inner call runs at depth
                // 1, so a vehicle found there is judged only by its own traffic-light reason. The
                // chain is therefore at most one hop deep. The inner call uses the simulation's
                // own observer for caching.
                if (searchDepth == 0 && vehicle.getPathPlanner().getLastNonNullDecision().getState().isFailure() && isObstacleLikelyToStayMotionless(vehicle.getSimulation().getObserver(), obstacleOnPath, indefinitely, searchDepth + 1)) {
                    // Is true when an obstacle is on the path and that obstacle is motionless too
                    isMotionless[0] = true;
                    return true;
                }
            }

            return false;
        });

        return isMotionless[0];
    }

    /**
     * Other kinds of state reason never count; a traffic-light reason counts only if the vehicle
     * must stop at that light's node.
     */
    private static boolean isValidTrafficLightStopReason(Vehicle vehicle, StateReason stateReason) {
        if (!(stateReason instanceof TrafficLightOnPathStateReason trafficLightOnPathStateReason)) {
            return false;
        }

        if (vehicle.mustStopForTrafficLightAtNode(trafficLightOnPathStateReason.getTrafficLightNode())) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first obstacle, in collection order and not the nearest, that has a collision
     * cylinder inside the pather's look-ahead box; returns null when none does.
     */
    @Nullable
    public static Obstacle getIntersectingObstacleFromPatherExpanse(PatherExpanse patherExpanse, Location patherLocation, Collection<Obstacle> obstacles) {
        if (obstacles.isEmpty()) {
            return null;
        }

        // The box is built unrotated around the pather: X spans the sideways distance on both
        // sides, and the Y bounds, taken from z, run from backward behind to forward ahead.
        // isInsideRotatedRec applies the yaw later.
        double bbMinX = patherLocation.x - patherExpanse.patherObstacleDistanceSideways;
        double bbMinY = patherLocation.z - patherExpanse.patherObstacleDistanceBackward;
        double bbMaxX = patherLocation.x + patherExpanse.patherObstacleDistanceSideways;
        double bbMaxY = patherLocation.z + patherExpanse.patherObstacleDistanceForward;

        // Distance from the pather to the farthest corner of the box. For example, sideways 1,
        // backward 2 and forward 5 give hypot(1, 5), about 5.1.
        double greatestExtend = Math.hypot(bbMaxX - patherLocation.x, Math.max(bbMaxY - patherLocation.z, patherLocation.z - bbMinY));

        for (Obstacle o : obstacles) {

            // Check if obstacle possibly could intersect with greatest expanse
            if (o.getPosition().distanceTo(patherLocation) > greatestExtend + o.greatestExtend()) {
                continue;
            }

            for (CylinderBB cbb : o.getCollisionFrame().getCollisionCylinders()) {
                // Check vertical
                if (!MathUtil.doVerticalsIntersect(cbb.getMinY(), cbb.getMaxY(), patherLocation.y - 0.1, patherLocation.y + patherExpanse.patherDistanceUp)) {
                    continue;
                }
                // Check rectangle
                if (!MathUtil.isInsideRotatedRec(
                        cbb.getCenterLow().x,
                        cbb.getCenterLow().z,
                        bbMinX - cbb.getRadius(), bbMinY - cbb.getRadius(),
                        bbMaxX + cbb.getRadius(), bbMaxY + cbb.getRadius(),
                        patherLocation.x,
                         patherLocation.z,
                        patherLocation.getYaw())
                ){
                    continue;
                }

                return o;
            }
        }

        return null;
    }

    public static boolean areObstaclesOnPath(MovingObstacle pathingMO, Path egoPath, Collection<Obstacle> nearbyObstaclesExcludingEgo, @Nullable Consumer<CollisionTransformer> transformerModifier) {
        return getFirstObstaclesOnPath(pathingMO, egoPath, nearbyObstaclesExcludingEgo, transformerModifier) != null;
    }

    /**
     * The first collision in iteration order wins, not the nearest. pathEgo is set before the
     * modifier runs, so the modifier can read it, replace it or add the other path and distance
     * limits.
     */
    @Nullable
    public static CollisionResult getFirstObstaclesOnPath(MovingObstacle pathingMO, Path egoPath, Collection<Obstacle> nearbyObstaclesExcludingEgo, @Nullable Consumer<CollisionTransformer> transformerModifier) {
        for (Obstacle other : nearbyObstaclesExcludingEgo) {

            CollisionTransformer transformer = CollisionTransformer.create(pathingMO, other);
            transformer.pathEgo = egoPath;

            if (transformerModifier != null) transformerModifier.accept(transformer);

            CollisionResult cp = getEgoCollisionFromTransformer(transformer);
            if (cp != null) {
                return cp;
            }
        }

        return null;
    }

    public static Tuple2d<Path, CollisionResult> cutPathAtCollision(MovingObstacle pathingMO, Path egoPath, Collection<Obstacle> nearbyObstaclesExcludingEgo, double collisionTrimming, @Nullable Consumer<CollisionTransformer> transformerModifier) {
        // A zero-length path cannot be cut, so it comes back unchanged with no collision.
        if (egoPath.length() == 0) {
            return new Tuple2d<>(egoPath, null);
        }

        // The path is extended by the trimming distance so that a collision just past the end
        // still counts and can still pull the cut point back.
        Path egoPathExtended = pathingMO.getExtendedPath(egoPath, egoPath.length() + collisionTrimming, o -> false);

        Path newPath = egoPath;
        CollisionResult closestCollision = null;

        for (Obstacle other : nearbyObstaclesExcludingEgo) {
            CollisionTransformer transformer = CollisionTransformer.create(pathingMO, other);
            transformer.pathEgo = egoPathExtended;

            if (transformerModifier != null) transformerModifier.accept(transformer);

            CollisionResult collisionPoint = getEgoCollisionFromTransformer(transformer);
            if (collisionPoint != null) {
                // Unlike getFirstObstaclesOnPath, every obstacle is tested and the collision that
                // comes earliest on the ego path is kept.
                if (closestCollision == null || closestCollision.progressOnEgoPathBeforeCollision > collisionPoint.progressOnEgoPathBeforeCollision) {
                    closestCollision = collisionPoint;
                }
            }
        }

        // The distance is turned into a share of the extended path. Trimming 2 on an extended
        // length of 20 gives 0.1, so a collision whose previous sample is at 0.6 cuts the path at
        // 0.5. A negative trimming leaves the path uncut but still returns the collision.
        if (closestCollision != null && collisionTrimming >= 0) {
            float trimProgress = (float) MathUtil.divide(collisionTrimming, egoPathExtended.length(), 0);
            newPath = egoPathExtended.cutAt(closestCollision.progressOnEgoPathBeforeCollision - trimProgress);
        }

        return new Tuple2d<>(newPath, closestCollision);
    }

    public static boolean doCylinderBBsIntersect(Collection<CylinderBB> bbs1, Collection<CylinderBB> bbs2) {
        for (CylinderBB bb1 : bbs1) {
            for (CylinderBB bb2 : bbs2) {
                if (bb1.intersects(bb2)) return true;
            }
        }

        return false;
    }

    /**
     * Checks run from strongest to weakest evidence: overlap right now, then the ego path against
     * the other's current frame, then both paths against each other.
     */
    private static CollisionResult getEgoCollisionFromTransformer(CollisionTransformer transformer) {
        Obstacle A = transformer.getEgoObstacle();
        Obstacle B = transformer.getOtherObstacle();

        // Frames already overlapping give a direct result with all progress values at 0.
        if (A.getCollisionFrame().intersects(B.getCollisionFrame())) {
            return CollisionResult.direct(A, B);
        }

        // The casts assume a path is set only on a side that is a MovingObstacle. Without an ego
        // path the result is null, even when the other obstacle has a path.
        CollisionPath aPath = transformer.pathEgo != null ? transformer.pathEgo.createCollisionPathIfAbsent((MovingObstacle) A) : null;
        CollisionPath bPath = transformer.pathOther != null ? transformer.pathOther.createCollisionPathIfAbsent((MovingObstacle) B) : null;

        CollisionResult result = null;
        if (aPath != null) {
            result = aPath.intersects(A, B, B.getCollisionFrame(), transformer.maxPathingDistanceEgo);

            if (result == null && bPath != null) {
                result = aPath.intersects(A, B, bPath, transformer.maxPathingDistanceEgo, transformer.maxPathingDistanceOther);
            }
        }

        return result;
    }

    /**
     * The two corners of the box, each value rounded to 3 decimals: "(-1.0, 0.0, -1.0) to (1.0,
     * 2.0, 1.0)".
     */
    public static String aabbToString(AxisAlignedBB bb) {
        return "(" + MathUtil.round(bb.getMinX(), 3) + ", " + MathUtil.round(bb.getMinY(), 3) + ", " + MathUtil.round(bb.getMinZ(), 3) + ") to ("
                + MathUtil.round(bb.getMaxX(), 3) + ", " + MathUtil.round(bb.getMaxY(), 3) + ", " + MathUtil.round(bb.getMaxZ(), 3) + ")";
    }

    /**
     * A box of the given extents (X, Y, Z) around the given centre.
     */
    public static AxisAlignedBB aabbFromCenter(double centerX, double centerY, double centerZ, double widthX, double height, double widthZ) {
        // Each extent is a full size split evenly about the centre; width 4 at centre 10 spans 8
        // to 12.
        return new AxisAlignedBB(centerX - widthX / 2, centerY - height / 2, centerZ - widthZ / 2, centerX + widthX / 2, centerY + height / 2, centerZ + widthZ / 2);
    }

    /**
     * The box covering the whole blocks from one position to the other, in either corner order: a
     * single block at (2,5,3) gives (2,5,3) to (3,6,4).
     */
    public static AxisAlignedBB aabbFromBlockPositions(BlockPos pos1, BlockPos pos2) {
        // The +1 on the max corner makes the box include the far blocks themselves, not just their
        // minimum corners.
        return new AxisAlignedBB(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()),
                Math.max(pos1.getX(), pos2.getX()) + 1, Math.max(pos1.getY(), pos2.getY()) + 1, Math.max(pos1.getZ(), pos2.getZ()) + 1);
    }
}
