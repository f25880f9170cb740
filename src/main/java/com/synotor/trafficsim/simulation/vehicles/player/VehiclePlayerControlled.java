/*
 * Mirrors an entity controlled by a player as a simulation vehicle, so the traffic simulation can
 * see it. Each tick copies the entity's position and takes speed as the distance moved. Every
 * third tick it snaps to the nearest road location and plans a short route in the direction the
 * entity faces. Size, collision frame and hit boxes all come from the entity's bounding box, and
 * fallback sizes are used when there is none.
 */
package com.synotor.trafficsim.simulation.vehicles.player;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.simulation.collision.CollisionFrame;
import com.synotor.trafficsim.simulation.collision.CylinderBB;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.routes.Journey;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class VehiclePlayerControlled extends Vehicle {

    /**
     * This caches the last entity the world returned, so the vehicle still has an entity when a
     * lookup by id fails.
     */
    private WrapperEntity lastFoundEntity;
    private final int entityId;

    protected AxisAlignedBB collisionBox = null;

    private Path path = new Path();

    /**
     * Starts with empty part lists and the player vehicle type. Position and old position are set
     * to the entity's location, so the first speed reading does not jump.
     */
    public VehiclePlayerControlled(TrafficSimulation simulation, WrapperEntity entity) {
        super(simulation, simulation.generateVehicleId(), new PlayerVehicleType(), new ArrayList<>(), new ArrayList<>());
        this.lastFoundEntity = entity;
        this.entityId = entity.getId();

        setPositionAndOldPosition(new GLocation((byte) 1, entity.getX(), entity.getY(), entity.getZ()));
        // The initial speed is the length of the entity's movement vector.
        setSpeed(entity.getDeltaMovement().length());

        updateCollisionBox();
    }

    @Override
    public void tick() {
        WrapperEntity entity = getEntity();
        // A missing or dead entity freezes the vehicle, and the tick counter does not advance.
        if(entity == null || !entity.isAlive())
            return;

        oldPosition = position;
        position = new GLocation((byte) 1, entity.getX(), entity.getY(), entity.getZ());
        // Speed is the distance moved since the last tick, so a move of 0.3 blocks gives a speed
        // of 0.3.
        setSpeed(oldPosition.distance(position));

        // Road lookup and route planning run only when the counter is a multiple of 3, which is
        // one tick in three.
        if(timer.randomTicker % 3 == 0) {
            List<PathableLocation> l = new ArrayList<>();
            for(PathableLocation pl : getSimulation().getPathableLocationsAt(entity.getX(), entity.getY(), entity.getZ(), 2))
                l.add(pl);
            // Candidates within radius 2 are sorted by ascending distance to the guide line. The
            // closest one is used, or null when none are found.
            Collections.sort(l, (pl1, pl2) -> ((Double) pl1.getDistanceToGuideLine()).compareTo(pl2.getDistanceToGuideLine()));
            currentPathableLocation = l.isEmpty() ? null : l.get(0);

            calculatePathAndRoute();
        }
        timer.randomTicker++;

        // Clearing the frame makes getCollisionFrame rebuild it from the new position on its next
        // call.
        collisionFrame = null;
        updateCollisionBox();

    }

    /**
     * Replans on every call, always starting from a new empty path. The comparator ranks road
     * options by the absolute yaw from the entity to each option's second-node junction. The
     * smallest turn wins, so the route follows where the player is facing. A path is built only
     * when the journey yields a next route, and it reaches as far as the vehicle would travel in
     * 40 ticks at its current speed.
     */
    private void calculatePathAndRoute() {
        WrapperEntity entity = getEntity();
        path = new Path();
        Journey journey = planDynamicJourneyFromCurrentLocation(80, false, (r1, r2) -> {
            float y1 = Math.abs(entity.getYawToPos(r1.getSecondNode().getJunction())),
                    y2 = Math.abs(entity.getYawToPos(r2.getSecondNode().getJunction()));
            return ((Float) y1).compareTo(y2);
        });
        if(journey != null) {
            setJourney(journey);
            if(journey.nextRoute(this) != null)
                path = Routing.extendPathAlongRoute(getRoute(), 0, path, getLocation(), distanceTravelledInTicks(40));
        }
    }

    /**
     * The constructor calls this too, so the box exists from the start whenever an entity is
     * found.
     */
    protected void updateCollisionBox() {
        collisionBox = getEntity().getBoundingBox();
    }

    @Override
    public double getTotalLength() {
        // The length is the larger horizontal side. A 2 by 4 box gives 4, and with no box it is 5.
        return collisionBox != null ? Math.max(collisionBox.getWidthX(), collisionBox.getWidthZ()) : 5;
    }

    /**
     * The position is treated as the centre, so front and rear are each half the length. A length
     * of 4 gives 2 to each end.
     */
    @Override
    public double getDistancePositionToFront() {
        return getTotalLength() / 2;
    }

    @Override
    public double getDistancePositionToRear() {
        return getTotalLength() / 2;
    }

    @Override
    public double getWidth() {
        // Width is the smaller horizontal side. A 2 by 4 box gives 2, and with no box it is 1.5.
        return collisionBox != null ? Math.min(collisionBox.getWidthX(), collisionBox.getWidthZ()) : 1.5;
    }

    @Override
    public double getHeight() {
        return collisionBox != null ? collisionBox.getHeight() : 2;
    }

    @Nullable
    @Override
    public RoadSegment getCurrentRoadSegment() {
        return currentPathableLocation != null ? currentPathableLocation.getRoadSegment() : null;
    }

    /**
     * This always returns true, whatever the entity's state. Dead entities are handled in tick().
     */
    @Override
    public boolean isEntityAlive() {
        return true;
    }

    @Override
    public Path getPath() {
        return path;
    }

    /**
     * The frame is built lazily as a cylinder from width, length and height, and reused until
     * tick() clears it.
     */
    @Override
    public CollisionFrame getCollisionFrame() {
        if(collisionFrame == null)
            collisionFrame = new CollisionFrame(CylinderBB.fromBounds(position, getWidth(), getTotalLength(), getHeight()));
        return collisionFrame;
    }

    /**
     * A new one-element list is built on each call, and it is null when there is no bounding box.
     */
    @Nullable
    @Override
    public Collection<AxisAlignedBB> getHitBoxes() {
        return collisionBox != null ? new ArrayList<>(Arrays.asList(collisionBox)) : null;
    }

    /**
     * The entity is looked up by id in the world on each call. A hit refreshes the cache; a miss
     * returns the cached entity, which may be stale.
     */
    public WrapperEntity getEntity() {
        WrapperEntity inWorld = getWorld().getEntityById(entityId);
        if(inWorld != null)
            lastFoundEntity = inWorld;
        return lastFoundEntity;
    }

}
