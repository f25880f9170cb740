/*
 * Links a block position to the server simulation's detector at that same position. On each server
 * tick it copies the detector's signal strength into the block's power and then notifies
 * neighbouring blocks. For client updates it encodes the detector into a byte array inside the
 * NBT, and the receiving side decodes that array into detectorDataObject. It also returns the
 * detector's program interpreter by runtime id and builds inspection entries. On the server no
 * detector reference is kept; each method looks the detector up again by position in
 * TrafficSimulation.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.block.DetectorBlock;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.inspection.Inspectable;
import com.synotor.trafficsim.simulation.inspection.Inspection;
import com.synotor.trafficsim.simulation.inspection.InspectionEntry;
import com.synotor.trafficsim.simulation.inspection.InspectionEntryType;
import com.synotor.trafficsim.simulation.inspection.InspectionHandler;
import com.synotor.trafficsim.simulation.inspection.InspectionSubject;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.ProgramProvider;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DetectorDataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DetectorTileEntity extends WrapperTileEntity implements ProgramProvider, Inspectable {
    /**
     * Decoded copy of the detector, read on the receiving side after loadFromUpdateNBT;
     * writeToUpdateNBT also replaces it with the copy it encodes.
     */
    private DetectorDataObject detectorDataObject;
    /**
     * Starts true so the first tick after construction or loading writes the block power even if
     * the detector's changed flag is false.
     */
    private boolean forceUpdateRedstone = true;

    public DetectorTileEntity() {
        super(null);
    }

    @Override
    public void tick() {
        var world = getWorld();
        // Power is driven only on the server; a client tick, or a tile entity with no world yet,
        // does nothing.
        if (world == null || world.isClientSide) {
            return;
        }

        var detector = TrafficSimulation
                .get(world)
                .getData()
                .getDetectors()
                .get(getPosition());

        // A detector with no check positions is skipped, so the block power stays as it was and
        // the force flag remains set until positions exist.
        if (detector == null || detector.getCheckPositions().size() == 0) {
            return;
        }

        if (forceUpdateRedstone || detector.isSignalStrengthChanged()) {
            // Both flags are cleared before the block check, so if the block there is no longer a
            // DetectorBlock the pending change is dropped, not retried next tick.
            forceUpdateRedstone = false;
            detector.setSignalStrengthChanged(false);

            var blockState = world.getBlockState(detector.getPosition());
            if (!(blockState.getBlock() instanceof DetectorBlock)) {
                return;
            }

            // Passes flag 2 to setBlock, then notifies the neighbours explicitly through the
            // DetectorBlock so adjacent blocks see the new power.
            world.setBlock(detector.getPosition(),
                    blockState.setPower(detector.getSignalStrength()), 2);
            ((DetectorBlock) blockState.getBlock()).updateNeighbors(getWorld(), getPosition());
        }
    }

    @Override
    public void loadFromSaveNBT(WrapperCompountNBT nbt) {
        super.loadFromSaveNBT(nbt);
        // After a save load the next server tick rewrites the block power from the detector,
        // whatever its changed flag says.
        forceUpdateRedstone = true;
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        // Without a world, or without a detector at this position, no key is written.
        if (this.getWorld() == null) {
            return;
        }

        var detector = TrafficSimulation
                .get(this.getWorld())
                .getData()
                .getDetectors()
                .get(this.getPosition());
        if (detector == null) {
            return;
        }

        ByteArrayOutputStream byteDataOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteDataOut);

        detectorDataObject = new DetectorDataObject(detector);
        try {
            // The coder gets only an output stream; close flushes the data stream before
            // toByteArray copies the bytes, and on IOException the key is left out.
            detectorDataObject.encode(new DataStreamCoder(null, dataOut));
            dataOut.close();
            nbt.putByteArray("detectorDataObject", byteDataOut.toByteArray());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        var ba = nbt.getByteArray("detectorDataObject");
        // Only a non-empty array is decoded; an empty one, or a decode that throws, leaves the
        // previous detectorDataObject in place because the assignment never runs.
        if (ba.length > 0) {
            var byteInputStream = new ByteArrayInputStream(ba);
            var inputStream = new DataInputStream(byteInputStream);

            try {
                detectorDataObject = new DetectorDataObject(new DataStreamCoder(inputStream, null));
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return;
            }
        }
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        return AxisAlignedBB.LARGE_EXTENT_AABB;
    }

    @Override
    public String getName() {
        return "detector";
    }

    @Override
    public Double getViewDistance() {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_FUNCTIONAL.get();
    }

    public DetectorDataObject getDetectorDataObject() {
        return detectorDataObject;
    }

    private Detector findDetectorServerSide() {
        // Same lookup as tick but without the world null check, so callers need the tile entity to
        // be in a world.
        return TrafficSimulation.get(getWorld()).getData().getDetectors().get(getPosition());
    }

    @Override
    public ProgramInterpreter getProgramInterpreter(int runtimeId) {
        var detector = findDetectorServerSide();
        // The interpreter is returned only when its runtime id equals the requested one; any other
        // id, or no interpreter, yields null.
        if (detector != null && detector.getProgramInterpreter() != null &&
                detector.getProgramInterpreter().getRuntimeId() == runtimeId) {
            return detector.getProgramInterpreter();
        }
        return null;
    }

    @Override
    public Inspection createInspection(InspectionHandler inspectionHandler) {
        var inspection = new Inspection(new InspectionSubject(getPosition()));

        var detector = findDetectorServerSide();
        // The subject is always this position; an entry such as "Program:7" is added only when the
        // detector currently has an interpreter.
        if (detector != null && detector.getProgramInterpreter() != null) {
            inspection.putEntry(new InspectionEntry(InspectionEntryType.RUNNING_PROGRAM_INTERPRETERS,
                    "Program:" + detector.getProgramInterpreter().getRuntimeId()));
        }
        return inspection;
    }

    @Override
    public boolean shouldStopInspecting(InspectionHandler inspectionHandler) {
        // 2500 is a squared distance, so inspecting stops once the player's block is more than 50
        // blocks away.
        return getPosition().distSqr(inspectionHandler.getPlayer().blockPosition()) > 2500D;
    }
}
