/*
 * Transfers a traffic light controller together with an optional cycle and the controller's
 * controllables. The constructor turns a live controller and its controllables into data objects;
 * encode writes the controller, a presence flag and the cycle, then a count and one type-coded
 * entry per controllable, and decode reads them back in the same order. Going to the client,
 * handle opens the controller edit GUI with the rebuilt controllables and cycle. Going to the
 * server, from a sender allowed to edit, it applies the program settings to the controller
 * registered at the same position, restarts its program, and adds or updates the cycle in the
 * global simulation data.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightControllerDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightCycleDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class PacketUpdateTrafficLightController implements IPacket {

    public TrafficLightControllerDataObject trafficLightControllerDataObject;
    /**
     * Starts empty so the constructor or decode can append to it; only the client path of handle
     * reads it.
     */
    private List<TLCControllableDataObject> controllableDataObjects = new ArrayList<>();
    /**
     * Null when no cycle was given; the presence flag written by encode lets decode restore that
     * null.
     */
    private TrafficLightCycleDataObject currentCycle;

    public PacketUpdateTrafficLightController() {}

    public PacketUpdateTrafficLightController(TrafficLightController controller, @Nullable TrafficLightCycle currentCycle) {
        this.trafficLightControllerDataObject = new TrafficLightControllerDataObject(controller);
        if (currentCycle != null) {
            this.currentCycle = new TrafficLightCycleDataObject(currentCycle);
        }
        // Every controllable found for the controller becomes a data object, in the order
        // returned, and that order is kept on the wire.
        for (TLCControllable controllable : controller.findControllableInstance()) {
            controllableDataObjects.add(controllable.createDataObject());
        }
    }

    @Override
    public void encode(PacketBuffer buffer) {
        try {
            trafficLightControllerDataObject.encode(buffer);
            // The flag comes before the optional cycle, and decode reads it at the same point, so
            // the order of these writes is the wire format.
            buffer.writeBoolean(currentCycle != null);
            if (currentCycle != null) {
                currentCycle.encode(buffer);
            }
            buffer.writeInt(controllableDataObjects.size());
            for (TSDataObject dO : controllableDataObjects) {
                // Each entry is a one-byte type code followed by its data; decodeFromCode uses the
                // code to pick which data object to read. With two controllables the stream is the
                // int 2, then code, data, code, data.
                buffer.writeByte(TLCControllableDataObject.getCodeForDataObject(dO));
                dO.encode(buffer);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        try {
            trafficLightControllerDataObject = new TrafficLightControllerDataObject(buffer);
            if (buffer.readBoolean()) {
                currentCycle = new TrafficLightCycleDataObject(buffer);
            }
            // Each iteration consumes exactly one code byte and one data object, matching the
            // encode loop.
            int controllableInstancesSize = buffer.readInt();
            for (int i = 0; i < controllableInstancesSize; i++) {
                byte code = buffer.readByte();
                controllableDataObjects.add(TLCControllableDataObject.decodeFromCode(buffer, code));
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Rebuilds live controllables from the decoded data objects in list order, for the edit GUI.
     */
    private List<TLCControllable> createControllableInstances() {
        List<TLCControllable> result = new ArrayList<>();
        for (TLCControllableDataObject dO : controllableDataObjects) {
            result.add(dO.toTLCControllable());
        }
        return result;
    }

    @Override
    public void handle(WrapperPlayer sender, boolean toServer) {
        if (trafficLightControllerDataObject == null) {
            throw new NullPointerException("TrafficLightControllerDataObject is null.");
        }
        // The converted controller only carries the packet's values; on the server the registered
        // controller is found through its position.
        TrafficLightController packetController = trafficLightControllerDataObject.toTrafficLightController(null);
        if (toServer) {
            if (!ItemEditor.canEdit(sender)) {
                return;
            }
            WrapperWorld world = sender.getWorld();
            TrafficSimulation simulation = TrafficSimulation.get(world);
            // The BlockPos built from the packet controller is the key into the simulation's
            // controller map.
            BlockPos blockPos = new BlockPos(packetController);
            TrafficLightController trafficLightController = simulation.getData().getTrafficLightControllers().get(blockPos);
            // Only the cycle id, custom-program flag, program id and custom program come from the
            // packet. restartProgram runs after the settings, save data and update queue, so the
            // program starts again with the new values.
            if (trafficLightController != null) {
                trafficLightController.setCycleId(packetController.getCycleId());
                trafficLightController.setUseCustomProgram(packetController.isUseCustomProgram());
                trafficLightController.setProgramId(packetController.getProgramId());
                trafficLightController.setCustomProgram(packetController.getCustomProgram());
                simulation.getSaveData().addData(trafficLightControllerDataObject);
                simulation.getSaveData().setDirty();
                simulation.addToUpdateQueue(trafficLightController);
                trafficLightController.restartProgram();
            }
            // The cycle is added and saved even when no controller was found at that position.
            if (currentCycle != null) {
                TrafficLightCycle cycle = currentCycle.toTrafficLightCycle();
                GlobalSimulationData.addOrUpdate(simulation, cycle);
                simulation.getSaveData().addData(new TrafficLightCycleDataObject(cycle));
            }
        } else {
            // The cycle argument is null when the packet carried none.
            ClientData.SCREEN_MANAGER.openEditTrafficLightControllerGui(packetController, createControllableInstances(), currentCycle != null ? currentCycle.toTrafficLightCycle() : null);
        }
    }
}
