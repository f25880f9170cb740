/*
 * Tracks a world entity as a moving obstacle for the traffic simulation, keeping only its id and
 * looking the entity up again through getEntity on every query. The path and collision frame are
 * cached per simulation tick: getPath and getCollisionFrame call tryInvalidateCache first, which
 * drops both when the tick counter has changed. The path is a straight line extrapolated from the
 * entity's horizontal movement since the previous tick. getExtendedPath lengthens a path along its
 * end direction and passes it to CollisionHandler.cutPathAtCollision with nearby registered
 * obstacles.
 */
package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.PathingInstruction;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.algorithms.astar.LinearPathingInstruction;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * A Class used to keep track on vanilla entities, used to identify vanilla entities as moving obstacle, must be handled specially.
 */
public class EntityMO implements MovingObstacle {
    private final TrafficSimulation simulation;
    private WrapperEntity lastFoundEntity;
    private final int entityId;
    private CollisionFrame collisionFrame;
    private PatherExpanse patherExpanse;
    private Path path;

    /**
     * Tick at which the cached path and frame were last cleared; it starts at 0, so nothing is
     * cleared on tick 0, when both caches are still null anyway.
     */
    private long lastTickUpdated;

    /**
     * @param wrapperEntity The Wrapper Entity to check
     * @return Whether or not the given WrapperEntity can possibly be an entity obstacle
     */
    public static boolean canEntityBeObstacle(WrapperEntity wrapperEntity) {
        // Cases: vehicle entities are never obstacles; spectating players never are; other players
        // and boats are obstacles only when not riding anything; every other entity is one only
        // when a player is among its passengers, and its own vehicle is not checked.
        if (wrapperEntity instanceof VehicleEntity) {
            return false;
        }
        if (wrapperEntity instanceof WrapperPlayer wrapperPlayer) {
            if (wrapperPlayer.isSpectator()) {
                return false;
            }
        } else if (!wrapperEntity.isBoat()) {
            return isPlayerRidingEntity(wrapperEntity);
        }
        return wrapperEntity.getVehicle() == null;
    }

    public static boolean isPlayerRidingEntity(WrapperEntity wrapperEntity) {
        for (WrapperEntity entity : wrapperEntity.getPassengers()) {
            if (entity instanceof WrapperPlayer) {
                return true;
            }
        }
        return false;
    }

    public EntityMO(TrafficSimulation simulation, WrapperEntity entity) {
        this.simulation = simulation;
        this.entityId = entity.getId();
        this.lastFoundEntity = entity;
    }

    protected void tryInvalidateCache() {
        if (lastTickUpdated != this.simulation.getTicksRunning()) {
            lastTickUpdated = this.simulation.getTicksRunning();
            collisionFrame = null;
            path = null;
        }
    }

    @Override
    public Vector3d getPosition() {
        return getEntity().position();
    }

    @Override
    public PatherExpanse getPatherExpanse() {
        // Computed on the first call and kept for this object's lifetime, since tryInvalidateCache
        // does not reset it; all distances except the height are half the entity's bounding-box
        // width.
        if (patherExpanse == null) {
            WrapperEntity entity = getEntity();
            double bbWidthBy2 = entity.getBbWidth() / 2;
            this.patherExpanse = new PatherExpanse(bbWidthBy2, bbWidthBy2, bbWidthBy2, entity.getBbHeight(), bbWidthBy2, bbWidthBy2, bbWidthBy2, greatestExtend());
        }
        return this.patherExpanse;
    }

    @Override
    public Path getPath() {
        tryInvalidateCache();
        if (this.path == null) {
            WrapperEntity entity = getEntity();
            // First get Y 0 delta movement
            Vector3d deltaMovementY0 = entity.position().subtract(entity.getXOld(), entity.getY(), entity.getZOld());
            // Uses the heading of the actual movement relative to +Z when the entity moved,
            // otherwise falls back to its body rotation.
            final float yaw = deltaMovementY0.length() > 0 ? -MathUtil.angleXZDegrees(deltaMovementY0, new Vector3d(0, 0, 1)) : entity.getYRot();
            GLocation startLoc = new GLocation((byte)1, entity.getX(), entity.getY(), entity.getZ(), yaw);
            // The end lies 40 ticks ahead at the current per-tick speed: 0.25 m per tick gives a
            // 10 m line.
            GLocation endLoc = new GLocation((byte)1, startLoc.add(deltaMovementY0.normalize().multiply(deltaMovementY0.length() * 20 * 2)));
            this.path = new Path(new ArrayList<>(Arrays.asList(new LinearPathingInstruction(Arrays.asList(startLoc, endLoc)))));
        }
        return this.path;
    }

    @Override
    public boolean isNodeOnRouteApproximatelyWithinDistance(Node node, double distance) {
        // Get all Road Segments in the area
        LinkedHashSet<RoadSegment> roadSegments = Routing.getAllIncomingRoadSegmentsConnectingToNodeApproximatelyWithinDistance(node, distance);
        // The routing helper gathers incoming segments only, so segments leaving this node are
        // added here.
        for (RoadSegment rs : node.getAdjacentRoadSegments()) {
            if (rs.getFirstNode().equals(node)) {
                roadSegments.add(rs);
            }
        }
        for (RoadSegment rs : roadSegments) {
            if (rs.containsObstacle(this, getHeight(), getHeight())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public double distanceTravelledInTicks(double ticks) {
        return getSpeedMetersPerTick() * ticks;
    }

    @Override
    public Path getExtendedPath(Path path, double distance, Predicate<Obstacle> obstaclePredicate) {
        Path result = path;
        // Already long enough, or empty with no end to extend from, so the path is returned
        // unchanged.
        if (result.length() >= distance || result.isEmpty()) {
            return result;
        }
        final WrapperEntity entity = getEntity();

        // Just extend the path by the given distance
        final GLocation pathEnd = result.getEnd();
        // Only the missing length is appended: a 6 m path extended to 10 m gains a 4 m straight
        // segment in the end location's facing direction.
        final Vector3d viewVec = MathUtil.calculateViewVector(pathEnd.getPitch(), pathEnd.getYaw()).normalize().multiply(distance - result.length());
        final Vector3d pathEndAddViewVec = pathEnd.add(viewVec);
        final GLocation newPathEnd = new GLocation(pathEnd.getGear(), pathEndAddViewVec.x, pathEndAddViewVec.y, pathEndAddViewVec.z, pathEnd.getYaw(), pathEnd.getPitch());
        List<PathingInstruction> newPathingInstructions = new ArrayList<>(result.getInstructions());
        newPathingInstructions.add(new LinearPathingInstruction(new ArrayList<>(Arrays.asList(pathEnd, newPathEnd))));
        result = new Path(newPathingInstructions);
        // Now check off with other regular collision entities
        List<Obstacle> obstacles = new ArrayList<>();
        // Searches around the entity's current position, not the path end, with the full requested
        // distance as radius.
        for (Obstacle potentialObstacle : TrafficSimulation.get(entity.getWorld()).getRegisteredObstaclesAroundExcludingEgo(this, entity.getX(), entity.getY(), entity.getZ(), distance)) {
            if (obstaclePredicate.test(potentialObstacle)) {
                obstacles.add(potentialObstacle);
            }
        }
        if (!obstacles.isEmpty()) {
            // The callback clears pathOther on each transformer before use; only the first element
            // of the returned result is kept as the path.
            result = CollisionHandler.cutPathAtCollision(this, result, obstacles, 0, transformer -> {
                transformer.pathOther = null;
            }).getFirst();
        }
        return result;
    }

    @Override
    public double getStoppingDistance() {
        return 1;
    }

    @Override
    public double getSpeedMetersPerTick() {
        WrapperEntity entity = getEntity();
        // Includes vertical movement, unlike getPath, so falling or jumping raises the speed
        // without changing the path direction.
        return entity.position().distanceTo(entity.getXOld(), entity.getYOld(), entity.getZOld());
    }

    @Override
    public double getMaxSpeedMetersPerTick() {
        return getSpeedMetersPerTick();
    }

    @Override
    public Collection<AxisAlignedBB> getHitBoxes() {
        return new ArrayList<>(Arrays.asList(getEntity().getBoundingBox()));
    }

    @Override
    public CollisionFrame getCollisionFrame() {
        tryInvalidateCache();
        if (this.collisionFrame != null) {
            return this.collisionFrame;
        }
        // Built from the current bounding box and reused until the simulation tick changes.
        this.collisionFrame = CollisionFrame.fromAABB(getEntity().getBoundingBox());
        return this.collisionFrame;
    }

    @Override
    public double greatestExtend() {
        final AxisAlignedBB bb = getEntity().getBoundingBox();
        // Half the horizontal diagonal of the bounding box: a 0.6 by 0.6 box gives sqrt(0.72) / 2
        // ≈ 0.42.
        return Math.sqrt(bb.getWidthX() * bb.getWidthX() + bb.getWidthZ() * bb.getWidthZ()) / 2;
    }

    @Override
    public double getTotalLength() {
        return getEntity().getBbWidth();
    }

    @Override
    public double getWidth() {
        return getEntity().getBbWidth();
    }

    @Override
    public double getHeight() {
        return getEntity().getBbHeight();
    }

    @Override
    public String getObstacleIdentifier() {
        return Obstacle.identifierFrom(getEntity());
    }

    public WrapperEntity getEntity() {
        // If the id no longer resolves in the world, the last instance found is returned instead,
        // so callers keep getting an entity with its last known state.
        WrapperEntity inWorld = this.simulation.getWorld().getEntityById(this.entityId);
        if (inWorld != null) {
            this.lastFoundEntity = inWorld;
        }
        return this.lastFoundEntity;
    }
}
