/*
 * Declares a detector block that acts as a redstone signal source. Its output is the power value
 * stored in the block state, and placement always starts at 0. Breaking or exploding the block
 * both go through one helper, which removes the detector from the TrafficSimulation on the server
 * and notifies neighbors. Copy data is read from the simulation's detector map, keyed by position,
 * rather than from the tile entity. Pasting creates the detector if needed, copies its settings,
 * records it in save data and queues it for an update.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.tileentity.DetectorTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DetectorDataObject;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nullable;

public class DetectorBlock extends WrapperBlock implements CopyableBlock {

	public DetectorBlock() {
		super(null);
        // This block state has no rotation or powered flag, only a power level starting at 0.
        setDefaultPower(0);
	}

    @Override
    public void onBlockBreak(WrapperWorld world, BlockPos pos, WrapperBlockState blockState, WrapperPlayer player) {
        this.onBlockGetDestroyed(world, pos);
    }

    @Override
    public void onExplode(WrapperWorld world, BlockPos blockPos) {
        this.onBlockGetDestroyed(world, blockPos);
    }

    /**
     * This is the single cleanup path shared by breaking and explosions.
     */
    private void onBlockGetDestroyed(WrapperWorld world, BlockPos pos) {
        // The simulation is only changed on the server. The neighbor notification below runs on
        // both sides.
        if(!world.isClientSide) {
            TrafficSimulation.get(world).removeDetector(pos);
        }
        updateNeighbors(world, pos);
    }

    public void updateNeighbors(WrapperWorld world, BlockPos pos) {
        // Notifies adjacent blocks so they re-read the signal this block gives off.
        world.updateNeighborsAt(pos, this);
    }

    @Override
    public boolean isSignalSource() {
        return true;
    }

    @Override
    public int getSignal(WrapperBlockState blockState, BlockPos blockPos) {
        // The output is the state's power value, and it is the same for every side since no
        // direction is taken.
        return blockState.getPower();
    }

	@Override
	public boolean hasTileEntity(WrapperBlockState state) {
		return true;
	}


	@Nullable
	@Override
	public WrapperTileEntity createTileEntity() {
		return new DetectorTileEntity();
	}


    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // Placement always starts with power 0, whatever signals surround the position.
        return getDefaultBlockState().setPower(0);
    }

    @Override
    public TSDataObject createCopyData(TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos) {
        // Detectors are looked up in the simulation data by position. If none is registered there,
        // nothing is copied.
        final Detector detector = simulation.getData().getDetectors().get(blockPos);
        if(detector != null) return new DetectorDataObject(detector);
        else return null;
    }

    @Override
    public TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException {
        return new DetectorDataObject(coder);
    }

    @Override
    public boolean applyCopyData(TSDataObject data, TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier) {
	    // The detector is fetched or created at the paste position. A null result makes the paste
	    // fail with false before any field is touched.
	    final Detector detector = simulation.createDetectorIfAbsent(blockPos);
	    if(detector == null) return false;
        DetectorDataObject detectorData = (DetectorDataObject) data;
        detector.setZoneDetection(detectorData.isZoneDetection);
        detector.setProgramId(detectorData.programId);
        detector.setUseCustomProgram(detectorData.useCustomProgram);
        // The custom program is only replaced when the copy carries one. Otherwise the detector
        // keeps whatever program it already had.
        if(detectorData.customProgram != null) detector.setCustomProgram(detectorData.customProgram.toProgram());
        detector.setChanged();
        // After the fields are set, a fresh DetectorDataObject snapshot is added to save data, the
        // data is marked dirty, and the detector is queued so the simulation processes the pasted
        // settings.
        simulation.getSaveData().addData(new DetectorDataObject(detector));
        simulation.getSaveData().setDirty();
        simulation.addToUpdateQueue(detector);
        return true;
    }
    @Override
    public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
        ClientData.getPlacementHelper().tryRenderDetectorPreview(renderer, copyData);
    }

    @Override
    public PlaceState getPlaceState() {
        // Detector placement uses an empty place state, with no sticking or rotation handling.
        return ClientData.getPlacementHelper().createEmptyPlaceState();
    }

    @Override
    @Nullable
    public String getPreviewBlockRegistryName() {
        return TSBlocks.DETECTOR.getRegistryName();
    }
}
