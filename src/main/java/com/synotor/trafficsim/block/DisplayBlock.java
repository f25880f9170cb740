/*
 * Declares an invisible display block backed by a DisplayTileEntity. Its powered flag follows the
 * redstone signal reaching it, and placement picks one of 16 rotations. Copy and paste move the
 * tile entity's display through a DisplayDataObject. decodeCopyData rebuilds that object from a
 * stream, and applyCopyData installs it with a transformed offset. Unlike the controller and
 * crossing gate, pasting leaves the display's position and id untouched.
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
import com.synotor.trafficsim.tileentity.display.DisplayTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DisplayDataObject;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nullable;

public class DisplayBlock extends WrapperBlock implements CopyableBlock {

	public DisplayBlock() {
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
		return new DisplayTileEntity();
	}

	@Override
    public void neighborChanged(WrapperBlockState blockState, WrapperWorld world, BlockPos blockPos) {
        // Only the server updates the powered flag from neighbor signals.
        if (world.isClientSide) return;
        final boolean powered = world.hasNeighborSignal(blockPos);
        // Unlike the crossing gate, there is no early return and no sendBlockUpdated: the powered
        // flag is written with setBlock on every neighbor change, even when it is unchanged.
        blockState = blockState.setPowered(powered);
        world.setBlock(blockPos, blockState, 2);
    }

    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // This uses the same 16-step rotation formula as the crossing gate. For example, a
        // rotation of 90 gives (270*16/360)+0.5 = 12.5, which floors to 12.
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
        if(tileEntity != null && tileEntity instanceof DisplayTileEntity){
            // Wraps the display held by the tile entity. Any other occupant yields null.
            return new DisplayDataObject(((DisplayTileEntity)tileEntity).getOrCreateDisplay());
        }else{
            return null;
        }
    }

    @Override
    public TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException {
        return new DisplayDataObject(coder);
    }

    @Override
    public boolean applyCopyData(TSDataObject data, TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier) {
        WrapperTileEntity tileEntity = simulation.getWorld().getBlockEntity(blockPos);
        if (tileEntity != null && tileEntity instanceof DisplayTileEntity) {
            final DisplayTileEntity displayTileEntity = (DisplayTileEntity)tileEntity;
            // The display is replaced first, and then its offset is transformed. No position or
            // controllable id is reset here.
            displayTileEntity.setWrapperDisplay(((DisplayDataObject)data).toWrapperDisplay());
            displayTileEntity.getOrCreateDisplay().setOffset(offsetModifier.apply(displayTileEntity.getOrCreateDisplay().getOffset()));
            displayTileEntity.setChanged();
            // Old and new state are the same, so clients only receive the changed tile entity
            // data.
            simulation.getWorld().sendBlockUpdated(blockPos, blockState, blockState, 2);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
        ClientData.getPlacementHelper().tryRenderDisplayPreview(renderer, copyData);
    }

    @Override
    public PlaceState getPlaceState() {
        // Like the controller, the display uses the stuck-to-block place state with 0f.
        return ClientData.getPlacementHelper().createStuckToBlockPlaceState(0f);
    }

    @Override
    @Nullable
    public String getPreviewBlockRegistryName() {
        // The preview reuses the registered display block's name.
        return TSBlocks.DISPLAY.getRegistryName();
    }

}
