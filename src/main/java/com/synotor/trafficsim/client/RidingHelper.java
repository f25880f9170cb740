/*
 * Client-side riding logic that lets the local player board a stationary vehicle, walk on it and
 * its trailers, and leave it. tick() is the entry point: while the player rides a VehicleEntity
 * with a known section and rideable, movement keys become a step checked against the walkable
 * area; otherwise nearby vehicles are scanned for an entrance. Static fields hold the rider
 * position, current section and rideable, a packet cooldown and hold-to-exit progress. Enter and
 * exit requests go to the server as PacketRideVehicle, each starting a 5-tick cooldown.
 */
package com.synotor.trafficsim.client;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.KeyRegistry;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketRideVehicle;
import com.synotor.trafficsim.simulation.vehicles.Movable;
import com.synotor.trafficsim.simulation.vehicles.WalkableArea;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.List;

public final class RidingHelper {
    /**
     * Rider position in the current rideable's own walkable-area coordinates, not world
     * coordinates; it becomes a world point only through rotatePosition plus the rideable's
     * location.
     */
    public static double x, y, z;
    /**
     * Counts down once per tick; while positive it blocks boarding and stepping off through an
     * entrance.
     */
    private static int ticksBeforeNextPacket = 0;
    private static WalkableArea.Section currentSection = null;
    private static Movable currentRideable = null;
    /**
     * Grows by exitProgressStep each tick the sneak key is held and drops to 0 on release, so
     * about 20 held ticks trigger a dismount.
     */
    public static float exitProgress = 0f;
    public final static float exitProgressStep = 0.05f;

    private RidingHelper() {

    }

    public static void tick() {
        if (ticksBeforeNextPacket > 0)
            ticksBeforeNextPacket--;
        if (!ClientHelper.isKeyPressed(KeyRegistry.StandardKeyType.SHIFT))
            exitProgress = 0;
        WrapperPlayer player = ClientHelper.getPlayer();
        if (player == null)
            return;

        // Don't do shit if player is in another entity
        if (player.getVehicle() != null && !(player.getVehicle() instanceof VehicleEntity))
            return;
        // Motion
        if (player.getVehicle() != null && currentSection != null && currentRideable != null) {
            // The cast holds because the return above rejects any other vehicle type.
            VehicleEntity vehicle = (VehicleEntity) player.getVehicle();
            // Attempt to exit vehicle
            if (ClientHelper.isKeyPressed(KeyRegistry.StandardKeyType.SHIFT)) {
                // Returning after the exit request skips movement for this tick.
                if (exitProgress >= 1) {
                    exitProgress = 0;
                    exitVehicle(vehicle, getDismountLocation());
                    return;
                } else
                    exitProgress = MathUtil.clamp(exitProgress + exitProgressStep, 0, 1);
            } else exitProgress = 0;
            // Take player input
            double moveAmount = 0.24;
            if (player.isSprinting())
                moveAmount *= 1.3;
            // Using the player's yaw minus the rideable's yaw puts the step in the rideable's
            // frame; its length is 0.24, or 0.312 when sprinting.
            Vector3d lookVec = MathUtil.calculateViewVector(0,
                            player.getYRot() - currentRideable.getYRotation())
                    .normalize().multiply(moveAmount);
            double x = 0, z = 0;
            if (ClientHelper.isKeyPressed(KeyRegistry.StandardKeyType.FORWARD)) {
                x += lookVec.x;
                z += lookVec.z;
            }
            if (ClientHelper.isKeyPressed(KeyRegistry.StandardKeyType.BACKWARD)) {
                x -= lookVec.x;
                z -= lookVec.z;
            }
            // Strafing uses the perpendicular (z, -x) of the look vector; keys add up, so forward
            // plus left moves about 0.34.
            if (ClientHelper.isKeyPressed(KeyRegistry.StandardKeyType.LEFT)) {
                x += lookVec.z;
                z -= lookVec.x;
            }
            if (ClientHelper.isKeyPressed(KeyRegistry.StandardKeyType.RIGHT)) {
                x -= lookVec.z;
                z += lookVec.x;
            }
            // y stays as stored; the matched section supplies the resulting height.
            if (x != 0 || z != 0)
                tryMoveTo(vehicle, RidingHelper.x + x, y, RidingHelper.z + z);
        } else {
            // Attempt to enter vehicle
            if (!player.isSpectator())
                tryEnterVehicle(player);
        }
    }

    /**
     * Looks for sections within 2 of the target and uses the first. If none is found, the move is
     * rejected unless the rider stands on an entrance, the cooldown is over and the vehicle is
     * still; then the target is turned into a world point and sent as the exit location.
     */
    private static void tryMoveTo(VehicleEntity vehicle, double x, double y, double z) {
        List<Tuple2d<WalkableArea.Section, Vector3d>> sections = currentRideable.getVehicleType().walkableArea.getSectionsAt(x, y, z, 2);
        if (!sections.isEmpty()) {
            if (!tryHop(vehicle, sections.get(0).getFirst()))
                updateRidePos(sections.get(0));
        } else if (currentSection.getSectionType() == WalkableArea.SectionType.ENTRANCE &&
                ticksBeforeNextPacket <= 0 && canVehicleBeEntered(vehicle)) {
            exitVehicle(vehicle, currentRideable.getLocation().add(currentRideable.rotatePosition(new Vector3d(x, y, z))));
        }
    }

    /**
     * Finds the current rideable in the tow chain: HOP_TOW moves to the previous entry at its
     * HOP_TRAILER spot, HOP_TRAILER to the next at its HOP_TOW spot. Returns false if there is no
     * neighbour, the neighbour has no vehicle type, or the rider is already on this section, so
     * the caller just walks there.
     */
    private static boolean tryHop(VehicleEntity vehicle, WalkableArea.Section section) {
        if (section.getSectionType() == WalkableArea.SectionType.HOP_TOW ||
                section.getSectionType() == WalkableArea.SectionType.HOP_TRAILER) {
            if (currentSection == section)
                return false;
            // Check for connected trailers
            List<Movable> withTrailers = vehicle.getWithTrailers();
            for (int i = 0; i < withTrailers.size(); i++) {
                if (withTrailers.get(i) == currentRideable) {
                    if (section.getSectionType() == WalkableArea.SectionType.HOP_TOW) {
                        if (i > 0) {
                            if (withTrailers.get(i - 1).getVehicleType() == null)
                                return false;
                            currentRideable = withTrailers.get(i - 1);
                            updateRidePos(withTrailers.get(i - 1).getVehicleType().walkableArea.getHopLocation(WalkableArea.SectionType.HOP_TRAILER));
                            return true;
                        }
                    } else {
                        if (i + 1 < withTrailers.size()) {
                            if (withTrailers.get(i + 1).getVehicleType() == null)
                                return false;
                            currentRideable = withTrailers.get(i + 1);
                            updateRidePos(withTrailers.get(i + 1).getVehicleType().walkableArea.getHopLocation(WalkableArea.SectionType.HOP_TOW));
                            return true;
                        }
                    }
                    // The rideable appears at most once in the chain, so searching further is
                    // pointless.
                    break;
                }
            }
        }
        return false;
    }

    private static void updateRidePos(Tuple2d<WalkableArea.Section, Vector3d> tuple) {
        currentSection = tuple.getFirst();
        x = tuple.getSecond().x;
        y = tuple.getSecond().y;
        z = tuple.getSecond().z;
    }

    /**
     * Only requests the exit. The local rideable and section stay set, and the cooldown stops
     * repeat packets.
     */
    private static void exitVehicle(VehicleEntity vehicle, Vector3d exitLocation) {
        ticksBeforeNextPacket = 5;
        TSNetwork.sendToServer(new PacketRideVehicle(vehicle.getId(), exitLocation));
    }

    /**
     * Checks only vehicles within 100 that are stationary, and for each movable whose box touches
     * the player, maps the player into its frame and looks for an entrance within 1. The first
     * match sets the local state before the server is told.
     */
    private static void tryEnterVehicle(WrapperPlayer player) {
        // Shitty way to limit calculations
        if (ticksBeforeNextPacket > 0 || player.getTickCount() % 2 != 0)
            return;
        for (VehicleEntity vehicle : ClientData.getVehicleEntitiesNearby(player, 100)) {
            if (!canVehicleBeEntered(vehicle))
                continue;
            for (Movable movable : vehicle.getWithTrailers()) {
                if (movable.getVehicleType() != null &&
                        Movable.getBoundingBox(movable.getVehicleType(), movable.getLocation(),
                                movable.getLookAngle(), movable.getYRotation(), true).intersects(player.getBoundingBox())) {
                    Vector3d vehicleRelativeCoords = WalkableArea.normPosition(movable, player.position());
                    Tuple2d<WalkableArea.Section, Vector3d> section = movable.getVehicleType().walkableArea
                            .getEnterLocationAt(vehicleRelativeCoords.x, vehicleRelativeCoords.y, vehicleRelativeCoords.z, 1);
                    if (section != null) {
                        x = section.getSecond().x;
                        y = section.getSecond().y;
                        z = section.getSecond().z;
                        currentRideable = movable;
                        currentSection = section.getFirst();
                        ticksBeforeNextPacket = 5;
                        TSNetwork.sendToServer(new PacketRideVehicle(vehicle.getId()));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Offsets sideways from the look angle with a small lift. Facing (1,0,0) gives (0,0.15,1)
     * normalized, about (0,0.148,0.989); with the default width 2 that is about (0,0.30,1.98).
     */
    private static Vector3d getDismountLocation() {
        Vector3d facing = currentRideable.getLookAngle();
        double width = currentRideable.getVehicleType() != null ? currentRideable.getVehicleType().width : 2;
        return currentRideable.getLocation()
                .add(new Vector3d(-facing.z, 0.15, facing.x).normalize().multiply(width));
    }

    /**
     * Any positive recorded speed blocks entry; an empty history counts as stationary.
     */
    private static boolean canVehicleBeEntered(VehicleEntity vehicle) {
        for (float speed : vehicle.clientSpeedHistory) {
            if (speed > 0)
                return false;
        }
        return true;
    }

    /**
     * Null until the player has boarded.
     */
    public static Movable getCurrentRideable() {
        return currentRideable;
    }
}
