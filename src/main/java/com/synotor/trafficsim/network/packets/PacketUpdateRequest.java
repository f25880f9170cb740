/*
 * Lets a client ask the server to resend a simulated vehicle's state; the server finds the vehicle
 * with the given id and calls updateClientSideVehicleEntity on it.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import javax.annotation.Nullable;

public class PacketUpdateRequest implements IPacket {
    /**
     * -1 means no vehicle, and such a request does nothing.
     */
    public long vehicleId = -1;

    public PacketUpdateRequest() {}

    public PacketUpdateRequest(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeLong(this.vehicleId);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        this.vehicleId = buffer.readLong();
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (!toServer) return;
        TrafficSimulation simulation = TrafficSimulation.get(sender.getWorld());
        if (this.vehicleId != -1) {
            // Linear search over all vehicles that stops at the first id match; an unknown id does
            // nothing.
            for (Vehicle vehicle : simulation.getVehicles()) {
                if (vehicle.getId() != this.vehicleId) continue;
                vehicle.updateClientSideVehicleEntity();
                break;
            }
        }
    }
}
