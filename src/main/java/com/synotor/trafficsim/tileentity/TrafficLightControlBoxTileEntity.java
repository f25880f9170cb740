/*
 * Ties a block position to the traffic light controller registered for that position in the
 * world's TrafficSimulation, and lets that controller be synced and inspected. writeToUpdateNBT
 * looks up the live controller, wraps it in a TrafficLightControllerDataObject and encodes it
 * through a DataStreamCoder into a byte array stored under one NBT key. loadFromUpdateNBT decodes
 * that array back into the same field. createInspection and getProgramInterpreter instead go
 * through findTrafficLightControllerServerSide, so they see what the simulation holds right now,
 * not the decoded snapshot.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.inspection.Inspectable;
import com.synotor.trafficsim.simulation.inspection.Inspection;
import com.synotor.trafficsim.simulation.inspection.InspectionEntry;
import com.synotor.trafficsim.simulation.inspection.InspectionEntryType;
import com.synotor.trafficsim.simulation.inspection.InspectionHandler;
import com.synotor.trafficsim.simulation.inspection.InspectionSubject;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.ProgramProvider;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightControllerDataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TrafficLightControlBoxTileEntity extends WrapperTileEntity implements Inspectable, ProgramProvider {

    /**
     * Last controller snapshot, set by each write that finds a controller and by each successful
     * decode; it stays null until one of them runs.
     */
    private TrafficLightControllerDataObject trafficLightControllerDataObject;

    public TrafficLightControlBoxTileEntity() {
        super(null);
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        // Without a world there is no simulation to look up, so nothing is put under the NBT key.
        if(getWorld() == null){ return; }
        TrafficLightController trafficLightController = findTrafficLightControllerServerSide();
        if(trafficLightController == null){ return; }
        ByteArrayOutputStream byteDataOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteDataOut);

        // The snapshot is stored in the field before encoding, so it is kept even if encoding then
        // throws.
        trafficLightControllerDataObject = new TrafficLightControllerDataObject(trafficLightController);

        try {
            // The coder gets a null input and this output stream, mirroring the input-only coder
            // built in loadFromUpdateNBT.
            trafficLightControllerDataObject.encode(new DataStreamCoder(null, dataOut));
            dataOut.close();
            nbt.putByteArray("trafficLightControllerDataObject", byteDataOut.toByteArray());
        } catch (IOException ioe){
            // On an I/O error the trace is printed and the NBT gets no entry, while the field
            // already holds the new snapshot.
            ioe.printStackTrace();
        }
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        byte[] bytes = nbt.getByteArray("trafficLightControllerDataObject");
        // An empty array leaves the previous snapshot in place instead of clearing it.
        if(bytes.length > 0){
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
            DataInputStream inputStream = new DataInputStream(byteInputStream);
            try {
                // A decode failure is printed and also keeps the previous snapshot, because the
                // field is assigned only after the constructor returns.
                trafficLightControllerDataObject = new TrafficLightControllerDataObject(new DataStreamCoder(inputStream, null));
            } catch (IOException ioe){
                ioe.printStackTrace();
            }
        }
    }

    @Override
    public String getName() {
        return "traffic_light_control_box";
    }

    @Override
    public Double getViewDistance() {
        // View distance comes from the client config's functional setting, unlike the decorational
        // setting used by traffic lights.
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_FUNCTIONAL.get();
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        // A render box of large extent keeps the renderer from culling this entity by its own
        // block bounds.
        return AxisAlignedBB.LARGE_EXTENT_AABB;
    }

    public TrafficLightControllerDataObject getTrafficLightControllerDataObject() {
        return trafficLightControllerDataObject;
    }

    /**
     * Reads the simulation's controller map keyed by this position and returns null when none is
     * registered.
     */
    private TrafficLightController findTrafficLightControllerServerSide(){
        return TrafficSimulation.get(getWorld()).getData().getTrafficLightControllers().get(getPosition());
    }

    @Override
    public boolean shouldStopInspecting(InspectionHandler inspectionHandler) {
        // Returning false means this box never asks the handler to end an inspection.
        return false;
    }

    @Override
    public Inspection createInspection(InspectionHandler inspectionHandler) {
        Inspection inspection = new Inspection(new InspectionSubject(getPosition()));
        TrafficLightController controller = findTrafficLightControllerServerSide();
        if(controller != null) {
            // With no controller or no interpreter, the inspection is still returned, carrying
            // only the position as its subject and no entries.
            if(controller.getProgramInterpreter() != null) {
                inspection.putEntry(new InspectionEntry(InspectionEntryType.RUNNING_PROGRAM_INTERPRETERS,
                        "Program:" + controller.getProgramInterpreter().getRuntimeId()));
            }
        }
        return inspection;
    }

    @Override
    public ProgramInterpreter getProgramInterpreter(int runtimeId) {
        TrafficLightController controller = findTrafficLightControllerServerSide();
        if(controller != null){
            if(controller.getProgramInterpreter() != null){
                // Only an interpreter whose runtime id matches is handed out; for example, a
                // controller running id 7 asked for id 3 yields null.
                if(controller.getProgramInterpreter().getRuntimeId() == runtimeId){
                    return controller.getProgramInterpreter();
                }
            }
        }
        return null;
    }
}
