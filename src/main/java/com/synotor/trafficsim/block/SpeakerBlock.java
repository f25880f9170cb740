/*
 * Defines a speaker block whose powered property follows the redstone signal from its neighbours.
 * That property is set when the block is placed and again on the server after any neighbour
 * change. Its speaker data lives in a SpeakerTileEntity. Through CopyableBlock the speaker can be
 * captured as a WrapperSpeakerDataObject, decoded from a stream and applied to another speaker
 * block. When it is applied, the copy is moved to its new position and given that position's
 * default controllable id.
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
import com.synotor.trafficsim.tileentity.speaker.SpeakerTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperSpeakerDataObject;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nullable;

public class SpeakerBlock extends WrapperBlock implements CopyableBlock {

    public SpeakerBlock() {
        super(null);
        setDefaultRotation(0);
        // Starts unpowered. Placement and neighbour changes set the real value.
        setDefaultPowered(false);
    }

    @Override
    public boolean hasTileEntity(WrapperBlockState state) {
        return true;
    }

    @Nullable
    @Override
    public WrapperTileEntity createTileEntity() {
        return new SpeakerTileEntity();
    }

    /**
     * Only the server reads the neighbour signal and writes the block back with the powered value.
     * The write happens on every neighbour change, even when the value has not changed.
     */
    @Override
    public void neighborChanged(WrapperBlockState blockState, WrapperWorld world, BlockPos blockPos) {
        if (world.isClientSide) {
            return;
        }
        boolean powered = world.hasNeighborSignal(blockPos);
        blockState = blockState.setPowered(powered);
        world.setBlock(blockPos, blockState, 2);
    }

    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // Reads the neighbour signal at placement time, so a speaker placed next to an active
        // signal starts powered. The rotation works as on the pole: a placer rotation of 270 gives
        // step 20, which & 15 wraps to 4.
        return getDefaultBlockState()
                .setRotation(MathHelper.floor((180.0F + context.rotation) * 16.0F / 360.0F + 0.5D) & 15)
                .setPowered(context.world.hasNeighborSignal(context.position));
    }

    @Override
    public boolean isPathfindable() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return true;
    }

    @Override
    public TSDataObject createCopyData(TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos) {
        WrapperWorld world = simulation.getWorld();
        WrapperTileEntity tileEntity = world.getBlockEntity(blockPos);
        if (tileEntity == null || !(tileEntity instanceof SpeakerTileEntity)) {
            return null;
        }
        // getOrCreateSpeaker is used here, so the copy captures whatever speaker the tile entity
        // hands back.
        return new WrapperSpeakerDataObject(((SpeakerTileEntity) tileEntity).getOrCreateSpeaker());
    }

    @Override
    public TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException {
        return new WrapperSpeakerDataObject(coder);
    }

    @Override
    public boolean applyCopyData(TSDataObject data, TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier) {
        WrapperWorld world = simulation.getWorld();
        WrapperTileEntity tileEntity = world.getBlockEntity(blockPos);
        if (tileEntity == null || !(tileEntity instanceof SpeakerTileEntity)) {
            return false;
        }
        // The speaker from the copy replaces the one in the tile entity. Its offset is then
        // transformed, and its position and controllable id are set from blockPos. This stops the
        // pasted speaker from keeping the position and id of the block it was copied from.
        SpeakerTileEntity speakerTileEntity = (SpeakerTileEntity) tileEntity;
        speakerTileEntity.setSpeaker(((WrapperSpeakerDataObject) data).toTLCControllable());
        speakerTileEntity.getOrCreateSpeaker().setOffset(offsetModifier.apply(speakerTileEntity.getOrCreateSpeaker().getOffset()));
        speakerTileEntity.getOrCreateSpeaker().setPosition(new BlockPos(blockPos));
        speakerTileEntity.getOrCreateSpeaker().setControllableId(TLCControllable.defaultControllableId(blockPos));
        speakerTileEntity.setChanged();
        simulation.getWorld().sendBlockUpdated(blockPos, blockState, blockState, 2);
        return true;
    }

    @Override
    public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
        ClientData.getPlacementHelper().tryRenderSpeakerPreview(renderer, copyData);
    }

    @Override
    public PlaceState getPlaceState() {
        // Speakers use the helper's offset block-rotation place state, not the stuck-to-block
        // state that signs and traffic lights use.
        return ClientData.getPlacementHelper().createOffsetBlockRotationPlaceState();
    }

    @Override
    @Nullable
    public String getPreviewBlockRegistryName() {
        return TSBlocks.SPEAKER.getRegistryName();
    }

}
