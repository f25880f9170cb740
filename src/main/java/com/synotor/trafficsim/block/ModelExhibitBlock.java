/*
 * Declares an invisible, non-pathfindable block backed by a ModelExhibitTileEntity. It sets no
 * default rotation or powered flag, so its state is not derived from placement context. Copy data
 * is built from the whole tile entity, not from a single inner object. Pasting applies that data
 * to the target tile entity and then transforms the offset stored on the tile entity itself. Place
 * state comes from the client placement helper.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.tileentity.ModelExhibitTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.ModelExhibitDataObject;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nullable;

public class ModelExhibitBlock extends WrapperBlock implements CopyableBlock {

    public ModelExhibitBlock() {
        // No default rotation, power or powered value is set for this block.
        super(null);
    }

    @Override
    public boolean hasTileEntity(WrapperBlockState state) {
        return true;
    }

    @Override
    @Nullable
    public WrapperTileEntity createTileEntity() {
        return new ModelExhibitTileEntity();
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
        WrapperTileEntity tileEntity = simulation.getWorld().getBlockEntity(blockPos);
        if(tileEntity != null && tileEntity instanceof ModelExhibitTileEntity){
            // The data object is built from the tile entity as a whole. Any other occupant of the
            // position yields null.
            return new ModelExhibitDataObject((ModelExhibitTileEntity) tileEntity);
        }else{
            return null;
        }
    }

    @Override
    public TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException {
        // Rebuilds the exhibit data from a stream so applyCopyData can later cast it back to
        // ModelExhibitDataObject.
        return new ModelExhibitDataObject(coder);
    }

    @Override
    public boolean applyCopyData(TSDataObject data, TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier) {
        WrapperTileEntity tileEntity = simulation.getWorld().getBlockEntity(blockPos);
        if (tileEntity != null && tileEntity instanceof ModelExhibitTileEntity) {
            final ModelExhibitTileEntity modelExhibitTileEntity = (ModelExhibitTileEntity)tileEntity;
            ((ModelExhibitDataObject)data).applyToTileEntity(modelExhibitTileEntity);
            // This runs after the copied data is applied, so the offset being transformed is the
            // one just pasted. The offset lives on the tile entity rather than on a wrapped
            // object.
            modelExhibitTileEntity.setOffset(offsetModifier.apply(modelExhibitTileEntity.getOffset()));
            modelExhibitTileEntity.setChanged();
            // The block state is unchanged, so clients only receive the tile entity data.
            simulation.getWorld().sendBlockUpdated(blockPos, blockState, blockState, 2);
            return true;
        }else{
            // Returning false tells the caller that nothing was pasted at this position.
            return false;
        }
    }

    @Override
    public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {

    }

    @Override
    public PlaceState getPlaceState() {
        // The exhibit shares the crossing gate's offset-and-block-rotation place state.
        return ClientData.getPlacementHelper().createOffsetBlockRotationPlaceState();
    }

    @Override
    @Nullable
    public String getPreviewBlockRegistryName() {
        // The preview reuses the registered exhibit block's name.
        return TSBlocks.MODEL_EXHIBIT.getRegistryName();
    }
}
