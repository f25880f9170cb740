/*
 * Sends a traffic light's configuration, wrapped in a TrafficLightDataObject, and applies it
 * according to direction. Going to the server, the light registered in the TrafficSimulation at
 * the packet's position gets the new values, and the data object is stored in the save data,
 * marked dirty and queued for update. Going to the client, the traffic light block entity at that
 * position takes the packet's data object only if it has none yet, and the edit GUI opens on
 * whatever object the block entity then holds.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightDataObject;

import java.io.IOException;

public class PacketUpdateTrafficLight implements IPacket {

    public PacketUpdateTrafficLight() {}

    public TrafficLightDataObject trafficLightDataObject;

    public PacketUpdateTrafficLight(TrafficLight trafficLight) {
        this.trafficLightDataObject = new TrafficLightDataObject(trafficLight);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        try {
            trafficLightDataObject.encode(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        try {
            trafficLightDataObject = new TrafficLightDataObject(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void handle(WrapperPlayer sender, boolean toServer) {
        // The field is null when the packet came from the no-argument constructor and decode never
        // set it, or when the data object constructor threw during decode.
        if (trafficLightDataObject == null) { throw new NullPointerException("TrafficLightDataObject is null"); }
        // The light built from the packet is used for its values and for its position, which keys
        // the lookups on both sides.
        TrafficLight packetTrafficLight = trafficLightDataObject.createTrafficLightIfAbsent();
        if (toServer) {
            if (!ItemEditor.canEdit(sender)) return;
            TrafficSimulation simulation = TrafficSimulation.get(sender.getWorld());
            TrafficLight trafficLight = simulation.getTrafficLight(packetTrafficLight.getPosition());
            // Only these five properties go onto the registered light; its other state is kept. If
            // no light is registered at that position they are skipped, but the steps below still
            // run.
            if (trafficLight != null) {
                trafficLight.setControllableId(packetTrafficLight.getControllableId());
                trafficLight.setType(packetTrafficLight.getType());
                trafficLight.setCanvasMap(packetTrafficLight.getCanvasMap());
                trafficLight.setOffset(packetTrafficLight.getOffset());
                trafficLight.setTexture(packetTrafficLight.getTexture());
            }
            // Adding the packet's data object and setting dirty makes the change persist with the
            // world save.
            simulation.getSaveData().addData(trafficLightDataObject);
            simulation.getSaveData().setDirty();
            simulation.addToUpdateQueue(trafficLight);
        } else {
            if (ClientHelper.getWorld() == null) { return; }
            WrapperTileEntity tileEntity = ClientHelper.getWorld().getBlockEntity(packetTrafficLight.getPosition());
            if (tileEntity == null || !(tileEntity instanceof TrafficLightTileEntity)) { return; }
            TrafficLightTileEntity trafficLightTileEntity = (TrafficLightTileEntity) tileEntity;
            // A data object already on the block entity is kept, so the GUI shows the client's
            // current object when one exists and the packet's otherwise.
            if (trafficLightTileEntity.getTrafficLightDataObject() == null) {
                trafficLightTileEntity.setTrafficLightDataObject(new TrafficLightDataObject(packetTrafficLight));
            }
            ClientData.SCREEN_MANAGER.openEditTrafficLightGui(trafficLightTileEntity.getTrafficLightDataObject().createTrafficLightIfAbsent(), trafficLightTileEntity);
        }
    }
}
