/*
 * Snapshot of the common config values that the server sends so that clients use the same limits
 * and flags. Every field is filled from CommonConfigValues at construction, so a packet built on
 * the server captures the server's values. The fields are encoded in a fixed order, and on the
 * client handle overwrites each static value with the received one.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.config.CommonConfigValues;

import javax.annotation.Nullable;

public class PacketCommonConfig implements IPacket {

    /**
     * These initializers read the static values when the packet is created. On the receiving side
     * they are then replaced by decode.
     */
    public int maxNonPersistentVehicleAmount = CommonConfigValues.maxNonPersistentVehicleAmount;
    public int nonPersistentVehicleDespawnRadius = CommonConfigValues.nonPersistentVehicleDespawnRadius;
    public int nonPersistentVehicleMinSpawnRadius = CommonConfigValues.nonPersistentVehicleMinSpawnRadius;
    public int maxVehicleAmount = CommonConfigValues.maxVehicleAmount;
    public int maxSpeedLimit = CommonConfigValues.maxSpeedLimit;
    public int maxVehicleYieldTimeToPedestrian = CommonConfigValues.maxVehicleYieldTimeToPedestrian;
    public boolean dynamicHitboxes = CommonConfigValues.dynamicHitboxes;
    public boolean vehiclesStopForPlayers = CommonConfigValues.vehiclesStopForPlayers;
    public boolean kickNonMatchingContentPacks = CommonConfigValues.kickNonMatchingContentPacks;
    public float vehicleDamageMultiplier;
    public double vehicleViewDistance;
    public int maxRoadPaintCapacity;
    public int editorPermissionLevel = CommonConfigValues.editorPermissionLevel;

    /**
     * These three fields are set here rather than at their declarations, but the effect is the
     * same: each one holds the value current at construction.
     */
    public PacketCommonConfig() {
        this.vehicleDamageMultiplier = CommonConfigValues.vehicleDamageMultiplier;
        this.vehicleViewDistance = CommonConfigValues.vehicleViewDistance;
        this.maxRoadPaintCapacity = CommonConfigValues.maxRoadPaintCapacity;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        // Order and types are six ints, three booleans, a float, a double and two ints. Adding a
        // field means adding it at the same position here, in decode and in handle.
        buffer.writeInt(this.maxNonPersistentVehicleAmount);
        buffer.writeInt(this.nonPersistentVehicleDespawnRadius);
        buffer.writeInt(this.nonPersistentVehicleMinSpawnRadius);
        buffer.writeInt(this.maxVehicleAmount);
        buffer.writeInt(this.maxSpeedLimit);
        buffer.writeInt(this.maxVehicleYieldTimeToPedestrian);
        buffer.writeBoolean(this.dynamicHitboxes);
        buffer.writeBoolean(this.vehiclesStopForPlayers);
        buffer.writeBoolean(this.kickNonMatchingContentPacks);
        buffer.writeFloat(this.vehicleDamageMultiplier);
        buffer.writeDouble(this.vehicleViewDistance);
        buffer.writeInt(this.maxRoadPaintCapacity);
        buffer.writeInt(this.editorPermissionLevel);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        // This must read in exactly the order and types of encode. Reading one field out of place
        // shifts and corrupts every field after it.
        this.maxNonPersistentVehicleAmount = buffer.readInt();
        this.nonPersistentVehicleDespawnRadius = buffer.readInt();
        this.nonPersistentVehicleMinSpawnRadius = buffer.readInt();
        this.maxVehicleAmount = buffer.readInt();
        this.maxSpeedLimit = buffer.readInt();
        this.maxVehicleYieldTimeToPedestrian = buffer.readInt();
        this.dynamicHitboxes = buffer.readBoolean();
        this.vehiclesStopForPlayers = buffer.readBoolean();
        this.kickNonMatchingContentPacks = buffer.readBoolean();
        this.vehicleDamageMultiplier = buffer.readFloat();
        this.vehicleViewDistance = buffer.readDouble();
        this.maxRoadPaintCapacity = buffer.readInt();
        this.editorPermissionLevel = buffer.readInt();
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        // The server never applies received config, and only a client copies the values.
        if (toServer) return;

        //Client received packet
        CommonConfigValues.maxNonPersistentVehicleAmount = this.maxNonPersistentVehicleAmount;
        // Each static value is replaced wholesale with the server's. For example, a server
        // maxVehicleAmount of 200 becomes the client's value regardless of its local config, with
        // no merging or range check here.
        CommonConfigValues.nonPersistentVehicleDespawnRadius = this.nonPersistentVehicleDespawnRadius;
        CommonConfigValues.nonPersistentVehicleMinSpawnRadius = this.nonPersistentVehicleMinSpawnRadius;
        CommonConfigValues.maxVehicleAmount = this.maxVehicleAmount;
        CommonConfigValues.maxSpeedLimit = this.maxSpeedLimit;
        CommonConfigValues.maxVehicleYieldTimeToPedestrian = this.maxVehicleYieldTimeToPedestrian;
        CommonConfigValues.dynamicHitboxes = this.dynamicHitboxes;
        CommonConfigValues.vehiclesStopForPlayers = this.vehiclesStopForPlayers;
        CommonConfigValues.kickNonMatchingContentPacks = this.kickNonMatchingContentPacks;
        CommonConfigValues.vehicleDamageMultiplier = this.vehicleDamageMultiplier;
        CommonConfigValues.vehicleViewDistance = this.vehicleViewDistance;
        CommonConfigValues.maxRoadPaintCapacity = this.maxRoadPaintCapacity;
        CommonConfigValues.editorPermissionLevel = this.editorPermissionLevel;
    }
}
