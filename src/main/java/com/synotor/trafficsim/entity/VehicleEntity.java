/*
 * Keeps a world entity in step with a simulated vehicle and its trailers, with separate work on
 * the client and on the other side of the isClientSide check. On the non-client side it lives only
 * as long as its parent Vehicle, and it counts ticks with no player in range so that checkDespawn
 * can remove it. On the client it chains trailer positions, fades in and out, samples speed every
 * second tick, and derives wheel spin, steering yaw, reversing and parking state from that. It
 * also ticks lights, animations and sound, and sends one PacketUpdateRequest. writeSpawnData and
 * readSpawnData must write and read the same fields in the same order.
 */
package com.synotor.trafficsim.entity;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperEntityType;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.RidingHelper;
import com.synotor.trafficsim.client.animation.AnimState;
import com.synotor.trafficsim.client.animation.AnimationPlayer;
import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateRequest;
import com.synotor.trafficsim.network.packets.PacketUpdateVehicle;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.vehicles.Movable;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.simulation.vehicles.lighting.ClientLightController;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartConfiguration;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartDisplay;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class VehicleEntity extends WrapperEntity implements Movable, AnimationProvider {

    /**
     * Set from getOldPosition at the end of every tick, so the next tick's position minus this
     * value spans two ticks of movement, matching the every-second-tick speed sampling.
     */
    private Location locationTwoTicksAgo;

    /**
     * True when isPlayerWithinDistance finds no player inside the configured vehicle view distance
     * for this position and trailer list.
     */
    public static boolean shouldDespawn(WrapperWorld world, double x, double y, double z, List<Trailer> trailers) {
        return !Vehicle.isPlayerWithinDistance(world, x, y, z, trailers, CommonConfigValues.vehicleViewDistance);
    }

    /**
     * Counts consecutive non-client ticks with no player in range and resets to 0 once one is
     * back. checkDespawn acts when it exceeds 20.
     */
    private int shouldDespawnTicks = 0;

    protected VehicleType vehicleType;
    protected List<Trailer> trailers = new ArrayList<>();

    private TSTexture texture;

    private Vehicle parent;
    /**
     * Stays -1 until a parent is set or the id is read from spawn data. The client sends it in its
     * update request.
     */
    private long parentVehicleId = -1;

    /**
     * Ramps between 0 and 1: up by 0.05 per tick, so a full fade-in takes 20 ticks, and down by
     * 0.25 per tick, so a fade-out takes 4 ticks.
     */
    public float fadeInAlpha = 0.0f;
    public boolean canFade = true;
    /**
     * Starts with one zero so getClientSpeed and isStopped never read an empty list. New samples
     * go on the end and the oldest is dropped past five entries.
     */
    public List<Float> clientSpeedHistory = new LinkedList<>(Arrays.asList(0f));

    private final VehicleSoundHandler soundHandler;

    public float wheelRotation = 0;
    public float prevWheelRotation = 0;
    public float targetWheelYaw = 0;
    public float wheelYaw = 0;

    private List<Passenger> passengers = new ArrayList<>();

    public boolean reversing = false;
    private boolean isParking = false;
    private int ticksParked = 0;
    /**
     * The engine counts as off after half of this (50 ticks), and the vehicle is completely parked
     * only once ticksParked passes it.
     */
    private final int ticksUntilCompletelyParked = 100;

    private ClientLightController lightController;

    /**
     * Starts at a random value. Its parity decides which client ticks sample speed.
     */
    private long ticker = 0;

    /**
     * Picked once per entity here. brakeWhenStopped() also returns true for automatic
     * transmissions.
     */
    private final boolean brakeWhenStopped;

    /**
     * Starts true so the first client tick sends exactly one update request, then it is cleared.
     */
    private boolean requestUpdate = true;

    /**
     * One part-configuration map per movable, in getWithTrailers order, so index 0 belongs to this
     * entity and later indices to its trailers.
     */
    private List<Map<String, VehiclePartConfiguration>> partConfigurationMapList = new ArrayList<>();

    private AnimationPlayer animationPlayer;

    /**
     * Delegates with no entity type, world or vehicle, so parent stays null and parentVehicleId
     * stays -1.
     */
    public VehicleEntity() {
        this(null, null, null);
    }

    /**
     * Sets the type after the delegated constructor and picks a random texture from that type.
     */
    public VehicleEntity(VehicleType vehicleType) {
        this(null, null, null);
        this.setVehicleType(vehicleType);
        this.texture = vehicleType.getRandomTexture();
    }

    public VehicleEntity(WrapperEntityType entityType, WrapperWorld world, Vehicle vehicle) {
        super(entityType, null);
        this.parent = vehicle;
        this.soundHandler = new VehicleSoundHandler(this);
        // Copies id, type, texture and the trailer list from the vehicle when one is given.
        if (vehicle != null) {
            this.setParentAndUpdate(vehicle);
        }
        this.animationPlayer = new AnimationPlayer();

        lightController = new ClientLightController(this);

        this.ticker = MathUtil.randomInt(100, 0);

        // The random result fixes brakeWhenStopped once for the entity's lifetime.
        this.brakeWhenStopped = MathUtil.randomInt(3, 0) < 3 ? true : false;
    }

    @Override
    public void tick() {
        super.tick();
        if (getWorld().isClientSide) {
            // Each trailer is positioned relative to the movable in front of it. The first failure
            // stops the chain, so the trailers behind it keep their previous positions.
            Movable attachedTo = this;
            for (Trailer trailer : trailers) {
                if (!trailer.calculatePosition(attachedTo)) {
                    break;
                }
                attachedTo = trailer;
            }

            // Uses a range 5 units smaller than the despawn check, so the entity starts fading out
            // before it is counted for despawn.
            if (!Vehicle.isPlayerWithinDistance(getWorld(), getX(), getY(), getZ(), trailers, CommonConfigValues.vehicleViewDistance - 5.0)) {
                if (fadeInAlpha > 0) {
                    fadeInAlpha = (float)Math.max(0.0f, fadeInAlpha - 0.25);
                }
            } else {
                if (fadeInAlpha < 1) {
                    fadeInAlpha = (float)Math.min(1.0f, fadeInAlpha + 0.05);
                }
            }

            // Distance covered over two ticks. Values under 0.001 become exactly 0 so isStopped
            // can test equality.
            if (this.ticker % 2 == 0 && this.getLocationTwoTicksAgo() != null) {
                float vecLength = (float)this.position().subtract(this.getLocationTwoTicksAgo()).length();
                float clientSpeed = vecLength < 0.001f ? 0.0f : vecLength;
                this.clientSpeedHistory.add(clientSpeed);
                if (this.clientSpeedHistory.size() > 5) {
                    clientSpeedHistory.remove(0);
                }
            }

            prevWheelRotation = wheelRotation;
            // Takes the circumference from the first wheel position's wheel type and falls back to
            // 2.0 when there is no type, no wheel or no wheel type.
            double wheelCircumference = this.vehicleType != null && this.vehicleType.wheelPositions.length > 0 && this.vehicleType.wheelPositions[0].getWheelType() != null ? this.vehicleType.wheelPositions[0].getWheelType().circumference : 2.0;
            // Degrees per tick are speed over circumference times 360, scaled by 0.4. Example:
            // speed 1.0 with circumference 2.0 gives 72 degrees, or -72 while reversing. reversing
            // here still holds last tick's value, because it is recomputed below.
            wheelRotation += ((this.reversing ? -1.0f : 1.0f) * (float)(this.getClientSpeed() / wheelCircumference) * 360f) * 0.4;
            // Ten times this tick's yaw change. wheelYaw then moves toward it by at most 4 degrees
            // per tick, so a 2-degree turn gives a target of 20, reached from 0 in 5 ticks.
            targetWheelYaw = MathUtil.angleDifferenceDegrees(this.getYRot(), this.getYRotOld()) * 10;
            if (wheelYaw > targetWheelYaw) {
                wheelYaw = Math.max(targetWheelYaw, wheelYaw - 4);
            } else if (wheelYaw < targetWheelYaw) {
                wheelYaw = Math.min(targetWheelYaw, wheelYaw + 4);
            }

            // Difference between the facing direction and the direction actually moved, both
            // measured in the XZ plane against +Z.
            float angleDiff = MathUtil.angleDifferenceDegrees(MathUtil.angleXZDegrees(new Vector3d(0, 0, 1), this.getLookAngle()), MathUtil.angleXZDegrees(new Vector3d(0, 0, 1), new Vector3d(this.getX() - this.getXOld(), getY() - getYOld(), getZ() - getZOld())));
            // Moving more than 170 degrees away from the facing direction counts as reversing.
            this.reversing = Math.abs(angleDiff) > 170.0f;

            // ticksParked only grows while parking and snaps back to 0 as soon as parking ends.
            if (isParking) {
                ticksParked++;
            } else {
                ticksParked = 0;
            }

            // The light controller is ticked only for types that declare lights.
            if (this.vehicleType != null && !this.vehicleType.lights.isEmpty()) {
                lightController.tick();
            }

            // While the local player rides, turns the player's view by the rideable's yaw change
            // since its old position. Changes of 0.025 or less are ignored, and the difference is
            // divided by 0.15 before being passed to turn.
            if (this.hasPassenger(ClientHelper.getPlayer()) && RidingHelper.getCurrentRideable() != null) {
                float yDiff = MathHelper.degreesDifference(RidingHelper.getCurrentRideable().getOldPosition().getYaw(), RidingHelper.getCurrentRideable().getYRotation());
                if (Math.abs(yDiff) > 0.025) ClientHelper.getPlayer().turn(yDiff / 0.15, 0);
            }

            tickAnimations();
            soundHandler.tick();
            this.ticker++;
            // One-shot: the flag is never set true again in this class, so only the first client
            // tick asks for an update.
            if (this.requestUpdate) {
                this.requestUpdate = false;
                TSNetwork.sendToServer(new PacketUpdateRequest(parentVehicleId));
            }
        } else {
            // Removing and returning here skips the despawn counting and the locationTwoTicksAgo
            // update once the parent is gone.
            if (this.parent == null || this.parent.isRemoved()) {
                this.remove();
                return;
            }
            if (VehicleEntity.shouldDespawn(getWorld(), getX(), getY(), getZ(), trailers)) {
                shouldDespawnTicks++;
            } else {
                shouldDespawnTicks = 0;
            }
        }

        // Runs on both sides, after all per-side work has used the previous value.
        this.locationTwoTicksAgo = this.getOldPosition();
    }

    /**
     * Ticks this entity's own animation player, then each display canvas, pairing maps and
     * movables by index. It stops when the maps outnumber the movables, and movables without a map
     * are skipped.
     */
    private void tickAnimations() {
        List<Movable> thisWithTrailers = getWithTrailers();
        animationPlayer.tick();
        for (int i = 0; i < this.partConfigurationMapList.size(); i++) {
            Map<String, VehiclePartConfiguration> configurationMap = this.partConfigurationMapList.get(i);
            if (i == thisWithTrailers.size()) {
                break;
            }
            Movable movable = thisWithTrailers.get(i);
            if (movable.getVehicleType() != null) {
                for (VehiclePartDisplay displayPart : movable.getVehicleType().displays) {
                    VehiclePartConfiguration configuration = configurationMap.get(displayPart.id);
                    if (configuration != null && configuration.getCanvas() != null) {
                        configuration.getCanvas().getAnimationPlayer().tick();
                    }
                }
            }
        }
    }

    /**
     * Running unless parking has lasted half of ticksUntilCompletelyParked. Example: 49 ticks
     * gives 98 < 100, still running, while 50 gives 100, stopped.
     */
    public boolean isEngineRunning() {
        return !isParking || ticksParked * 2 < ticksUntilCompletelyParked;
    }

    /**
     * The last entry is the newest sample.
     */
    public float getClientSpeed() {
        return this.clientSpeedHistory.get(this.clientSpeedHistory.size() - 1);
    }

    /**
     * Checks only the three oldest samples. It is true when each is at least 0.001 below the one
     * before, and also true when the history has a single entry, because the loop then does not
     * run. [0.5, 0.4, 0.3] is true and [0.5, 0.5] is false.
     */
    public boolean isSlowingDown() {
        for (int i = 1; i < this.clientSpeedHistory.size() && i < 3; i++) {
            if (this.clientSpeedHistory.get(i) + 0.001 >= this.clientSpeedHistory.get(i - 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exact comparison relies on tick clamping tiny samples to 0.
     */
    public boolean isStopped() {
        return this.clientSpeedHistory.get(this.clientSpeedHistory.size() - 1) == 0.0f;
    }

    /**
     * Gives a position only for the local player on the client and returns null otherwise. The
     * position is the current rideable's location, or this entity's when there is none, plus
     * RidingHelper's offset rotated into that movable's orientation.
     */
    @Override
    public Vector3d getRiderPosition(WrapperEntity entity, int index) {
        if (!this.getWorld().isClientSide) return null;
        if (entity.getId() != ClientHelper.getPlayer().getId()) return null;
        Movable currentRideable = RidingHelper.getCurrentRideable() != null ? RidingHelper.getCurrentRideable() : this;
        return currentRideable.getLocation().add(currentRideable.rotatePosition(new Vector3d(RidingHelper.x, RidingHelper.y, RidingHelper.z)));
    }

    @Override
    public Vector3d getDismountLocation(WrapperEntity entity) {
        return super.getDismountLocation(entity);
    }

    /**
     * Forwards the removal to the parent vehicle and does nothing without one.
     */
    @Override
    public void onPassengerRemoved(WrapperEntity entity) {
        if (this.parent == null) return;
        this.parent.removePassenger(entity);
    }

    /**
     * Notifies the parent after the entity's own removal. The non-client tick also reaches this
     * when the parent is gone.
     */
    @Override
    public void remove() {
        super.remove();
        if (this.parent != null) {
            this.parent.onEntityDespawn();
        }
    }

    /**
     * Removes the entity after 21 or more consecutive out-of-range ticks.
     */
    @Override
    public void checkDespawn() {
        if (this.shouldDespawnTicks > 20) {
            this.remove();
        }
    }

    /**
     * The field order written here is exactly what readSpawnData consumes.
     */
    @Override
    public void writeSpawnData(PacketBuffer buffer) {
        buffer.writeBoolean(this.vehicleType != null);
        if (this.vehicleType != null) {
            buffer.writeUTF(this.vehicleType.pack);
            buffer.writeUTF(this.vehicleType.identifier);
        }
        // "NULL" is written in place of a missing texture.
        buffer.writeUTF(this.texture != null ? this.texture.getUnifiedString() : "NULL");
        // The trailer count is cast to a byte, and the reader loops with a byte index below it.
        buffer.writeByte((byte)this.trailers.size());
        for (Trailer trailer : this.trailers) {
            // Trailers without a type send empty pack and identifier strings, but still send every
            // other field so the stream stays aligned.
            buffer.writeUTF(trailer.getTrailerType() != null ? trailer.getTrailerType().pack : "");
            buffer.writeUTF(trailer.getTrailerType() != null ? trailer.getTrailerType().identifier : "");
            buffer.writeUTF(trailer.getTexture().getUnifiedString());
            TSNetwork.writeVector3d(trailer.getLocation() != null ? trailer.getLocation() : new Vector3d(0, 0, 0), buffer);
            buffer.writeFloat(trailer.getYRotation());
            buffer.writeFloat(trailer.getXRotation());
        }
        // -1 marks a missing parent. The boolean flag written below guards the speed and location
        // that follow.
        buffer.writeLong(this.parent != null ? this.parent.getId() : -1);
        buffer.writeBoolean(this.parent != null ? this.parent.isParking() : false);
        buffer.writeBoolean(this.parent != null ? this.parent.getLightController().isIndicatingLeft() : false);
        buffer.writeBoolean(this.parent != null ? this.parent.getLightController().isIndicatingRight() : false);
        buffer.writeBoolean(this.parent != null);
        if (this.parent != null) {
            buffer.writeDouble(this.parent.getSpeed());
            TSNetwork.writeLocation(this.parent.getLocation(), false, buffer);
        }
        // An empty list is written when there is no parent, so the reader always finds a passenger
        // section.
        PacketUpdateVehicle.writePassengers(buffer, this.parent != null ? this.parent.getSeatContents() : new ArrayList<>());
    }

    @Override
    public void readSpawnData(PacketBuffer additionalData) {
        boolean vehicleTypeFound = additionalData.readBoolean();
        if (vehicleTypeFound) {
            // A failed lookup is printed and leaves vehicleType unchanged.
            try {
                String pack = additionalData.readUTF();
                String vehicleTypeId = additionalData.readUTF();
                this.vehicleType = PackLoader.getPack(pack).getVehicleType(vehicleTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Built from the unified string with an empty first argument.
        this.texture = TSTexture.build("", additionalData.readUTF());
        this.trailers.clear();
        byte trailersSize = additionalData.readByte();
        for (byte i = 0; i < trailersSize; i++) {
            String packName = additionalData.readUTF();
            String vehicleTypeId = additionalData.readUTF();
            TSTexture texture = TSTexture.build("", additionalData.readUTF());
            Vector3d pos = TSNetwork.readVector3d(additionalData);
            float rotationY = additionalData.readFloat();
            float rotationX = additionalData.readFloat();
            Pack pack = PackLoader.getPack(packName);
            VehicleType trailerType = pack != null ? pack.getVehicleType(vehicleTypeId) : null;
            // An unresolved trailer is dropped only after all its fields have been read, which
            // keeps the following fields aligned.
            if (trailerType != null) {
                Trailer trailer = new Trailer(trailerType);
                trailer.setTexture(texture);
                trailer.updateLocation(new Location(pos.getX(), pos.getY(), pos.getZ(), rotationY, rotationX));
                this.trailers.add(trailer);
            }
        }
        this.parentVehicleId = additionalData.readLong();
        this.isParking = additionalData.readBoolean();
        // Spawning already parked jumps straight to 100 ticks, so the engine is off at once.
        // isCompletelyParked becomes true after the next client tick raises it to 101.
        if (this.isParking) {
            this.ticksParked = this.ticksUntilCompletelyParked;
        }
        this.lightController.setIndicatingLeft(additionalData.readBoolean());
        this.lightController.setIndicatingRight(additionalData.readBoolean());
        if (additionalData.readBoolean()) {
            double curSpeed = additionalData.readDouble();
            Location curLocation = TSNetwork.readLocation(false, additionalData);
            // A stationary vehicle keeps its spawn position with no lerp.
            if (curSpeed > 0) this.setupInitialSpawnLerp(curLocation, curSpeed);
        }
        this.passengers = PacketUpdateVehicle.readPassengers(additionalData);
    }

    // Places the entity (and its trailers) behind the server position so it lerps forward into it
    private void setupInitialSpawnLerp(Location serverLocation, double curSpeed) {
        // Steps back ten ticks of travel at curSpeed, matching the 10 lerp steps below. A speed of
        // 0.5 puts the entity 5 units behind the server location.
        Vector3d travelledVec = this.getLookAngle().normalize().multiply(-curSpeed * 10);
        Vector3d potentialPrevPos = serverLocation.add(travelledVec);
        this.setPosAndOldPos(potentialPrevPos.x, potentialPrevPos.y, potentialPrevPos.z);
        this.setRotAndOldRot(serverLocation.getPitch(), serverLocation.getYaw());
        for (Trailer trailer : this.trailers) {
            // Trailers shift by the same vector, with old and new location set equal.
            trailer.setLocationAndOldLocation(new Location(trailer.getLocation().add(travelledVec.x, travelledVec.y, travelledVec.z), trailer.getYRotation(), trailer.getXRotation()));
        }
        this.lerpTo(serverLocation.x, serverLocation.y, serverLocation.z, serverLocation.getYaw(), serverLocation.getPitch(), 10);
    }

    @Override
    public void tickLerp(int lerpSteps) {
        super.tickLerp(lerpSteps);
    }

    @Override
    public boolean canCollideWith(WrapperEntity entity) {
        return true;
    }

    public Vehicle getParent() {
        return parent;
    }

    /**
     * Takes the trailer list that parent.getTrailers returns instead of building a new one.
     */
    public void setParentAndUpdate(Vehicle parent) {
        this.parent = parent;
        this.parentVehicleId = parent.getId();
        this.setVehicleType(parent.getType());
        this.texture = parent.getTexture();
        this.trailers = parent.getTrailers();
    }

    @Override
    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Built from the type's dimensions, position, look vector and yaw. Without a type it falls
     * back to the default box.
     */
    @Override
    public AxisAlignedBB getBoundingBox() {
        if (this.vehicleType == null) {
            return super.getBoundingBox();
        }
        return Movable.getBoundingBox(this.vehicleType, this.position(), this.getLookAngle(), this.getYRot());
    }

    public TSTexture getTexture() {
        return this.texture;
    }

    public void setTexture(TSTexture texture) {
        this.texture = texture;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public List<Passenger> getVehiclePassengers() {
        return this.passengers;
    }

    public void setVehiclePassengers(List<Passenger> passengers) {
        this.passengers = passengers;
    }

    public List<Trailer> getTrailers() {
        return this.trailers;
    }

    public void setTrailers(List<Trailer> trailers) {
        this.trailers = trailers;
    }

    /**
     * The client uses its own list. The other side uses the parent's list, or a fresh empty list
     * without a parent.
     */
    public List<Trailer> getTrailers(boolean clientSide) {
        return clientSide ? this.getTrailers() : (this.parent != null ? this.parent.getTrailers() : new ArrayList<>());
    }

    /**
     * The entity comes first, then its trailers in order. This is the indexing that
     * partConfigurationMapList and tickAnimations rely on.
     */
    public List<Movable> getWithTrailers() {
        List<Movable> movableList = new ArrayList<>();
        movableList.add(this);
        movableList.addAll(this.getTrailers());
        return movableList;
    }

    @Override
    public Location getLocation() {
        // Builds a new Location on each call, with yaw before pitch.
        return new Location(this.getX(), this.getY(), this.getZ(), this.getYRot(), this.getXRot());
    }

    @Override
    public Location getOldPosition() {
        return new Location(this.getXOld(), this.getYOld(), this.getZOld(), this.getYRotOld(), this.getXRotOld());
    }

    @Override
    public float getYRotation() {
        return this.getYRot();
    }

    @Override
    public float getXRotation() {
        return this.getXRot();
    }

    /**
     * Strictly greater, so exactly 100 ticks is not yet completely parked.
     */
    public boolean isCompletelyParked() {
        return ticksParked > this.ticksUntilCompletelyParked;
    }

    /**
     * Does nothing when the state is unchanged, so fullParking is then ignored. fullParking skips
     * the gradual count by jumping ticksParked to the limit.
     */
    public void setParking(boolean isParking, boolean fullParking) {
        if (this.isParking == isParking) return;
        this.isParking = isParking;
        if (fullParking) ticksParked = this.ticksUntilCompletelyParked;
    }

    public Location getLocationTwoTicksAgo() {
        return locationTwoTicksAgo;
    }

    public ClientLightController getLightController() {
        return lightController;
    }

    public long getTicker() {
        return ticker;
    }

    /**
     * True either because of the per-entity random choice or because the type has automatic
     * transmission.
     */
    public boolean brakeWhenStopped() {
        return brakeWhenStopped || (vehicleType != null && vehicleType.hasAutomaticTransmission);
    }

    @Override
    public boolean allowShiftExit() {
        return false;
    }

    public void applyVehicleSpawnData(VehicleSpawnData spawnData) {
        // Picks a random texture only when the spawn data lists any.
        if (!spawnData.getTextures().isEmpty()) this.texture = spawnData.getTextures().get(MathUtil.randomInt(spawnData.getTextures().size() - 1, 0));
        // Rebuilds the maps from copies, one per entry of spawnData.getWithTrailers, in that
        // order.
        this.partConfigurationMapList.clear();
        for (VehicleSpawnData sD : spawnData.getWithTrailers()) {
            this.partConfigurationMapList.add(VehiclePartConfiguration.copyMap(sD.getPartConfigurationMap()));
        }
    }

    @Override
    public void updateAnimations() {

    }

    @Override
    @Nullable
    public Double getRenderDistance() {
        // The entity reports the largest possible render distance.
        return Double.MAX_VALUE;
    }

    public long getParentVehicleId() {
        return parentVehicleId;
    }

    public List<Map<String, VehiclePartConfiguration>> getPartConfigurationMapList() {
        return partConfigurationMapList;
    }

    public void setPartConfigurationMapList(List<Map<String, VehiclePartConfiguration>> partConfigurationMapList) {
        this.partConfigurationMapList = partConfigurationMapList;
    }

    public AnimState getAnimState(String groupName) {
        // Looks up the named group's state in this entity's own animation player.
        return animationPlayer.getAnimState(groupName);
    }

    @Override
    public AnimationPlayer getAnimationPlayer() {
        return animationPlayer;
    }
}
