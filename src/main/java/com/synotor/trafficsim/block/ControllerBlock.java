/*
 * Declares an invisible, non-pathfindable block that always carries a ControllerTileEntity and
 * whose placed state takes a rotation from the placing context and a powered flag from the
 * neighbor signal. For copy and paste, createCopyData wraps the tile entity's controller in a
 * WrapperControllerDataObject, decodeCopyData rebuilds that object from a DataStreamCoder, and
 * applyCopyData writes it into the ControllerTileEntity at the target position. Preview drawing
 * and place state are handed to the client placement helper from ClientData.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.shapes.WrapperVoxelShape;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperControllerDataObject;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nullable;

public class ControllerBlock extends WrapperBlock implements CopyableBlock {

	public ControllerBlock() {
		super(null);
        // These defaults form the base state; getStateForPlacement starts from it and overwrites
        // both rotation and powered when the block is placed.
        setDefaultRotation(0);
        setDefaultPowered(false);
	}

	@Override
	public boolean hasTileEntity(WrapperBlockState state) {
		return true;
	}

	@Nullable
	@Override
	public WrapperTileEntity createTileEntity() {
		return new ControllerTileEntity();
	}


    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // Rotation is converted with getBlockRotationFrom rather than the 16-step formula used by
        // the crossing gate and display blocks. Powered reflects whether the target position
        // already receives a neighbor signal at the moment of placement.
        return getDefaultBlockState().setRotation(getBlockRotationFrom(context.rotation)).setPowered(context.world.hasNeighborSignal(context.position));
    }

	@Override
	public boolean isPathfindable(){
		return false;
	}

	@Override
	public boolean isInvisible() {
		return true;
	}

    @Override
    public TSDataObject createCopyData(TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos) {
        WrapperTileEntity tileEntity = simulation.getWorld().getBlockEntity(blockPos);
        // A missing block entity fails the instanceof test as well, so an empty or foreign
        // position yields null instead of copy data.
        if(!(tileEntity instanceof ControllerTileEntity)){
            return null;
        }
        return new WrapperControllerDataObject(((ControllerTileEntity)tileEntity).getOrCreateController());
    }

    @Override
    public TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException {
        return new WrapperControllerDataObject(coder);
    }

    @Override
    public boolean applyCopyData(TSDataObject data, TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier) {
        WrapperTileEntity tileEntity = simulation.getWorld().getBlockEntity(blockPos);
        if(!(tileEntity instanceof ControllerTileEntity)){
            return false;
        }
        final ControllerTileEntity controllerTileEntity = (ControllerTileEntity)tileEntity;
        // The copied controller is installed first, so every later getOrCreateController call in
        // this method works on the pasted controller rather than the old one.
        controllerTileEntity.setController(((WrapperControllerDataObject)data).toTLCControllable());
        // The stored offset is passed through offsetModifier, which turns the source Transform
        // into the SMTransform used at the paste target.
        controllerTileEntity.getOrCreateController().setOffset(offsetModifier.apply(controllerTileEntity.getOrCreateController().getOffset()));
        // Position and controllable id are both reset from blockPos, so the pasted controller does
        // not keep the values it had at the copy source.
        controllerTileEntity.getOrCreateController().setPosition(new BlockPos(blockPos));
        controllerTileEntity.getOrCreateController().setControllableId(TLCControllable.defaultControllableId(blockPos));
        controllerTileEntity.setChanged();
        // The same state is passed as old and new because only tile entity data changed, not the
        // block state.
        simulation.getWorld().sendBlockUpdated(blockPos, blockState, blockState, 2);
        return true;
    }

    @Override
    public WrapperVoxelShape getShape(WrapperBlockState blockState, BlockPos pos) {
        // This is a centered cube from 5 to 11 on each axis, 6 units on every side.
        return WrapperVoxelShape.box(5, 5, 5, 11, 11, 11);
    }

    @Override
    public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
        ClientData.getPlacementHelper().tryRenderControllerPreview(renderer, copyData);
    }

    @Override
    public PlaceState getPlaceState() {
        // The placement helper builds a place state that sticks to a block, with 0f passed as its
        // parameter.
        return ClientData.getPlacementHelper().createStuckToBlockPlaceState(0f);
    }

    @Override
    @Nullable
    public String getPreviewBlockRegistryName() {
        // The preview reuses the registered controller block's name.
        return TSBlocks.CONTROLLER.getRegistryName();
    }

}
