/*
 * Sends a vehicle entity's id, location and an interpolation step count, and on the client moves
 * the matching VehicleEntity toward that location with lerpTo. Packets sent to the server do
 * nothing.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import javax.annotation.Nullable;

public class PacketVehicleSync implements IPacket {

    public int entityId;
    public Location location;
    /**
     * Passed to lerpTo as its step count.
     */
    public int lerpSteps;

    public PacketVehicleSync() {}

    public PacketVehicleSync(Vehicle vehicle, int lerpSteps) {
        this.entityId = vehicle.getVehicleEntity().getId();
        this.location = vehicle.getLocation();
        this.lerpSteps = lerpSteps;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeInt(entityId);
        // decode passes the same false flag to readLocation, so both sides write and read the
        // location the same way.
        TSNetwork.writeLocation(location, false, buffer);
        buffer.writeInt(lerpSteps);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        entityId = buffer.readInt();
        location = TSNetwork.readLocation(false, buffer);
        lerpSteps = buffer.readInt();
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (toServer) { return; }
        if (ClientHelper.getWorld() != null) {
            WrapperEntity entity = ClientHelper.getWorld().getEntityById(entityId);
            // Ids that no longer resolve, or resolve to something other than a VehicleEntity, are
            // ignored. Yaw and pitch are taken from the location along with x, y and z.
            if (entity != null && entity instanceof VehicleEntity) {
                entity.lerpTo(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch(), lerpSteps);
            }
        }
    }
}
