/*
 * Declares an invisible crossing-gate block backed by a CrossingGateTileEntity. Its powered state
 * follows the redstone signal reaching it, and placement picks one of 16 rotations. Copy and paste
 * move the tile entity's crossing gate through a WrapperCrossingGateDataObject. createCopyData
 * wraps the gate, decodeCopyData reads it from a stream, and applyCopyData installs it at the
 * target with a transformed offset, a new position and a new id. Preview drawing and place state
 * come from the client placement helper.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperCrossingGateDataObject;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nullable;

public class CrossingGateBlock extends WrapperBlock implements CopyableBlock {


	public CrossingGateBlock() {
		super(null);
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
		return new CrossingGateTileEntity();
	}


	@Override
    public void neighborChanged(WrapperBlockState blockState, WrapperWorld world, BlockPos blockPos) {
        // Only the server reacts to neighbor changes, so clients never write block state here.
        if (world.isClientSide) return;
        final boolean powered = world.hasNeighborSignal(blockPos);
        // The cast is unchecked: the method relies on this position holding a
        // CrossingGateTileEntity.
        final CrossingGateTileEntity crossingGateTileEntity = (CrossingGateTileEntity) world.getBlockEntity(blockPos);
        // When the gate's open flag already equals the incoming signal, the method returns without
        // touching the world, which avoids redundant block writes and client updates.
        if(crossingGateTileEntity.getOrCreateState().isOpen() == powered) return;
        blockState = blockState.setPowered(powered);
        // The new powered state is stored with setBlock and then pushed with sendBlockUpdated, so
        // clients see the change.
        world.setBlock(blockPos, blockState, 2);
        world.sendBlockUpdated(blockPos, blockState, blockState, 2);
    }

    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // The rotation is scaled into 16 steps and offset by 180 degrees, and the mask wraps the
        // result into 0 to 15. For example, a rotation of 0 gives 180*16/360 = 8, then 8.5 floors
        // to 8. A rotation of 90 gives 12. A rotation of 180 gives 16, which the & 15 turns into
        // 0.
        return getDefaultBlockState().setRotation(MathHelper.floor((180.0F + context.rotation) * 16.0F / 360.0F + 0.5D) & 15).setPowered(context.world.hasNeighborSignal(context.position));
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
        if(tileEntity != null && tileEntity instanceof CrossingGateTileEntity){
            // Copies the crossing gate held by the tile entity. Any other occupant of the position
            // yields null.
            return new WrapperCrossingGateDataObject(((CrossingGateTileEntity) tileEntity).getOrCreateCrossingGate());
        }else{
            return null;
        }
    }

    @Override
    public TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException {
        return new WrapperCrossingGateDataObject(coder);
    }

    @Override
    public boolean applyCopyData(TSDataObject data, TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier) {
        WrapperTileEntity tileEntity = simulation.getWorld().getBlockEntity(blockPos);
        if (tileEntity != null && tileEntity instanceof CrossingGateTileEntity) {
            final CrossingGateTileEntity crossingGateTileEntity = (CrossingGateTileEntity)tileEntity;
            // The gate is replaced first, so the following getOrCreateCrossingGate calls adjust
            // the pasted gate. Its offset is then transformed, and its position and controllable
            // id are reset to the target so they do not carry over from the source.
            crossingGateTileEntity.setCrossingGate(((WrapperCrossingGateDataObject)data).toTLCControllable());
            crossingGateTileEntity.getOrCreateCrossingGate().setOffset(offsetModifier.apply(crossingGateTileEntity.getOrCreateCrossingGate().getOffset()));
            crossingGateTileEntity.getOrCreateCrossingGate().setPosition(new BlockPos(blockPos));
            crossingGateTileEntity.getOrCreateCrossingGate().setControllableId(TLCControllable.defaultControllableId(blockPos));
            crossingGateTileEntity.setChanged();
            // Old and new state are identical because only tile entity data changed.
            simulation.getWorld().sendBlockUpdated(blockPos, blockState, blockState, 2);
            return true;
        }else{
            // Returning false tells the caller that nothing was pasted here.
            return false;
        }
    }

    @Override
    public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
        ClientData.getPlacementHelper().tryRenderCrossingGatePreview(renderer, copyData);
    }

    @Override
    public PlaceState getPlaceState() {
        // Unlike the controller, which sticks to a block, the crossing gate uses the
        // offset-and-block-rotation place state.
        return ClientData.getPlacementHelper().createOffsetBlockRotationPlaceState();
    }

    @Override
    @Nullable
    public String getPreviewBlockRegistryName() {
        return TSBlocks.CROSSING_GATE.getRegistryName();
    }

}
