/*
 * Reports a player's right-click on a vehicle entity, carrying the entity's numeric id and the
 * clicked position. The receiver looks the id up in the sender's world and forwards the click to
 * that vehicle's interactRightAt.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.network.TSNetwork;

import javax.annotation.Nullable;

public class PacketRightClickVehicle implements IPacket {
    /**
     * The id is only valid in the world of the player who sent the packet, because handle looks it
     * up there.
     */
    public int entityId;
    public Vector3d clickPos;

    public PacketRightClickVehicle() {

    }

    public PacketRightClickVehicle(VehicleEntity entity, Vector3d pos) {
        entityId = entity.getId();
        clickPos = pos;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeInt(entityId);
        TSNetwork.writeVector3d(clickPos, buffer);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        entityId = buffer.readInt();
        clickPos = TSNetwork.readVector3d(buffer);
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        // The direction is not checked. A sender is needed for the world lookup, so a null sender
        // ends handling.
        if (sender == null) return;
        WrapperEntity entity = sender.getWorld().getEntityById(entityId);

        // An id that no longer resolves, or that resolves to a non-vehicle entity, is dropped.
        if (entity == null || !(entity instanceof VehicleEntity))
            return;

        ((VehicleEntity) entity).interactRightAt(sender, clickPos);
    }
}
