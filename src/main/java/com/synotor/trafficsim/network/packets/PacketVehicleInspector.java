/*
 * Carries a snapshot of one simulated vehicle to a client for inspection: up to six upcoming road
 * segments, the entity id of the vehicle it is focused on, and its server-side hitboxes. Building
 * the packet from a null vehicle makes a remove packet that carries only its flag. On the server
 * only remove packets act, stopping the sender's inspection. On the client the packet either sets
 * or clears ClientData's inspected vehicle.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class PacketVehicleInspector implements IPacket {
    public boolean remove = false;
    public List<RoadSegment> nextRoadsegments = new ArrayList<>();
    /**
     * Set to -1 when there is no live focused vehicle.
     */
    public int focusedCarEntityId;
    /**
     * Stays empty unless the vehicle has a collision frame, in which case it holds that frame's
     * single all-encompassing box.
     */
    public AxisAlignedBB[] serverSideHitboxes = new AxisAlignedBB[0];

    public PacketVehicleInspector() {

    }

    public PacketVehicleInspector(Vehicle v) {
        if (v == null) {
            remove = true;
            return;
        }

        // Takes at most six segments, starting at the current index and clamped to the route
        // length. At index 8 on a 10-segment route, only segments 8 and 9 are added.
        for (int i = v.getCurrentRoadSegmentIndex(); i < v.getCurrentRoadSegmentIndex() + 6 && i < v.getRoute().getRoadSegments().size(); i++)
            nextRoadsegments.add(v.getRoute().getRoadSegments().get(i));

        try {
            // A NullPointerException anywhere in this chain of getters also falls back to -1.
            focusedCarEntityId = v.getFocusedVehicle() != null && v.getFocusedVehicle().isEntityAlive() ? v.getFocusedVehicle().getVehicleEntity().getId() : -1;
        } catch (NullPointerException npe) {
            focusedCarEntityId = -1;
        }

        if (v.getCollisionFrame() != null)
            serverSideHitboxes = new AxisAlignedBB[]{v.getCollisionFrame().getAllEncompassingBB()};
    }

    @Override
    public void encode(PacketBuffer buffer) {
        // The remove flag goes first, and a remove packet carries nothing after it.
        buffer.writeBoolean(remove);
        if (remove) return;

        buffer.writeInt(nextRoadsegments.size());
        // An IOException while encoding segments is printed, and the rest of the packet is still
        // written.
        try {
            for (RoadSegment rs : nextRoadsegments)
                rs.encode(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        buffer.writeInt(focusedCarEntityId);

        // Each box is written as six doubles: min x, y, z, then max x, y, z.
        buffer.writeInt(serverSideHitboxes.length);
        for (AxisAlignedBB bb : serverSideHitboxes) {
            buffer.writeDouble(bb.getMinX());
            buffer.writeDouble(bb.getMinY());
            buffer.writeDouble(bb.getMinZ());

            buffer.writeDouble(bb.getMaxX());
            buffer.writeDouble(bb.getMaxY());
            buffer.writeDouble(bb.getMaxZ());
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        remove = buffer.readBoolean();
        if (remove) return;

        // The segment count is read first and tells decode how many segments follow.
        int nextRoadsegmentsSize = buffer.readInt();
        try {
            for (int i = 0; i < nextRoadsegmentsSize; i++)
                nextRoadsegments.add(RoadSegment.decode(buffer));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        focusedCarEntityId = buffer.readInt();

        // Java evaluates the constructor arguments left to right, so the six reads match the
        // min-then-max order that encode wrote.
        serverSideHitboxes = new AxisAlignedBB[buffer.readInt()];
        for (int i = 0; i < serverSideHitboxes.length; i++) {
            AxisAlignedBB bb = new AxisAlignedBB(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                    buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            serverSideHitboxes[i] = bb;
        }
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        // Server-bound packets act only when remove is set, and they never touch client data.
        if (toServer) {
            if (remove)
                ServerPlayerData.get(sender).getInspectionHandler().stopInspection(sender);
            return;
        }

        // On the client a remove packet clears the inspection; any other packet replaces it with
        // the decoded snapshot.
        if (remove)
            ClientData.setInspection(null);
        else
            ClientData.setInspection(new ClientData.InspectedVehicle(nextRoadsegments, focusedCarEntityId, serverSideHitboxes));
    }
}
