/*
 * Asks the server to craft the blueprint of a vehicle type, identified by its pack name and
 * identifier. The server answers with the same packet, and on the client that reply triggers
 * ClientData.onVehicleCrafted.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

public class PacketCraftVehicle implements IPacket {
    /**
     * Encode writes these in the order pack, then id, and decode must read them back in that same
     * order.
     */
    public String vehiclePack, vehicleId;

    public PacketCraftVehicle() {

    }

    public PacketCraftVehicle(VehicleType vehicleType) {
        this.vehiclePack = vehicleType.pack;
        this.vehicleId = vehicleType.identifier;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeUTF(vehiclePack);
        buffer.writeUTF(vehicleId);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        vehiclePack = buffer.readUTF();
        vehicleId = buffer.readUTF();
    }

    @Override
    public void handle(WrapperPlayer sender, boolean toServer) {
        VehicleType vehicleType = null;
        // Any exception during the lookup drops the packet silently, and so does a null vehicle
        // type.
        try {
            vehicleType = PackLoader.getPack(vehiclePack).getVehicleType(vehicleId);
        } catch (Exception e) {
            return;
        }

        if (vehicleType == null)
            return;

        if (toServer) {
            // The reply is sent whether or not crafting was allowed, so the client's callback runs
            // in both cases.
            if (vehicleType.canPlayerCraft(sender))
                vehicleType.craftBlueprint(sender);
            TSNetwork.sendTo(new PacketCraftVehicle(vehicleType), sender);
        } else {
            ClientData.onVehicleCrafted();
        }
    }
}
