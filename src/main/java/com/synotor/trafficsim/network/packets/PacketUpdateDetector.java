/*
 * Carries one detector's settings between client and server as a DetectorDataObject. On the
 * server, for players allowed to edit, it finds or creates the simulation's detector at the
 * packet's position and copies the editable settings onto it. It then records the data object in
 * save data and queues the detector for update. On the client it opens the detector edit screen
 * with a detector built from the packet.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DetectorDataObject;

import java.io.IOException;

import javax.annotation.Nullable;

public class PacketUpdateDetector implements IPacket {
    /**
     * Serialized form of the detector; null after the no-arg constructor until decode fills it,
     * and still null if decoding throws.
     */
    public DetectorDataObject detectorDataObject;

    public PacketUpdateDetector() {}

    public PacketUpdateDetector(Detector detector) {
        this.detectorDataObject = new DetectorDataObject(detector);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        try {
            detectorDataObject.encode(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        try {
            this.detectorDataObject = new DetectorDataObject(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        // Fails loudly rather than acting on a packet whose decode left no data.
        if (this.detectorDataObject == null) throw new NullPointerException("DetectorDataObject is null.");
        Detector packetDetector = this.detectorDataObject.toDetector();
        if (toServer) {
            if (!ItemEditor.canEdit(sender)) return;
            WrapperWorld world = sender.getWorld();
            TrafficSimulation simulation = TrafficSimulation.get(world);
            // Lookup is by position, so an edit for a position without a detector creates one
            // instead of being dropped.
            Detector detector = simulation.createDetectorIfAbsent(packetDetector.getPosition());
            detector.setControllableId(packetDetector.getControllableId());
            detector.setProgramId(packetDetector.getProgramId());
            detector.setUseCustomProgram(packetDetector.isUseCustomProgram());
            detector.setCustomProgram(packetDetector.getCustomProgram());
            detector.setZoneDetection(packetDetector.isZoneDetection());
            // After the live detector is updated, the same data object is stored in save data and
            // marked dirty so the change is persisted.
            detector.setChanged();
            simulation.getSaveData().addData(this.detectorDataObject);
            simulation.getSaveData().setDirty();
            simulation.addToUpdateQueue(detector);
        } else {
            ClientData.SCREEN_MANAGER.openEditDetectorGui(packetDetector);
        }
    }
}
