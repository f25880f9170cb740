/*
 * Defines a sign block whose content lives in a SignTileEntity. Whether it is broken by hand or by
 * an explosion, it drops a sign item that carries the saved canvas. It implements CopyableBlock:
 * createCopyData captures the tile entity as a SignDataObject, decodeCopyData reads one back from
 * a stream, and applyCopyData writes it into the sign at the target position with its offset
 * transformed. The client-side preview and placement behaviour come from the shared placement
 * helper.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.shapes.WrapperVoxelShape;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.item.ItemSign;
import com.synotor.trafficsim.item.TSItems;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.tileentity.SignTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SignDataObject;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nullable;

public class SignBlock extends WrapperBlock implements CopyableBlock {

    public SignBlock() {
        super(null);
        setDefaultRotation(0);
    }

    @Override
    public void onBlockBreak(WrapperWorld world, BlockPos blockPos, WrapperBlockState blockState, WrapperPlayer player) {
        // Both breaking and exploding go through onBlockDestroyed, so the sign drops in the same
        // way either way.
        onBlockDestroyed(world, blockPos);
    }

    @Override
    public void onExplode(WrapperWorld world, BlockPos blockPos) {
        onBlockDestroyed(world, blockPos);
    }

    private void onBlockDestroyed(WrapperWorld world, BlockPos blockPos) {
        WrapperTileEntity tileEntity = world.getBlockEntity(blockPos);
        if (tileEntity == null || !(tileEntity instanceof SignTileEntity)) {
            return;
        }
        SignTileEntity signTileEntity = (SignTileEntity) tileEntity;
        // Builds a new sign item for every destroyed sign. The canvas is written into it only when
        // the tile entity holds a sign, so a sign with no content still drops a blank item.
        WrapperItemStack signItemStack = new WrapperItemStack(TSItems.SIGN);
        if (signTileEntity.getSign() != null) {
            ItemSign.saveCanvasInItemStack(signItemStack, signTileEntity.getSign());
        }
        // Drops the item 0.05 above the block's base, centred on x and z.
        world.addItemEntity(signItemStack, blockPos.getX() + 0.5, blockPos.getY() + 0.05, blockPos.getZ() + 0.5);
    }

    @Override
    public boolean hasTileEntity(WrapperBlockState state) {
        return true;
    }

    @Nullable
    @Override
    public WrapperTileEntity createTileEntity() {
        return new SignTileEntity();
    }

    @Override
    public boolean isInvisible() {
        return true;
    }

    @Override
    public boolean isPathfindable() {
        return false;
    }

    @Override
    public WrapperVoxelShape getShape(WrapperBlockState blockState, BlockPos pos) {
        return WrapperVoxelShape.box(5, 5, 5, 11, 11, 11);
    }

    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // Uses the same 16-step rotation as the pole. A placer rotation of 90 gives 270 × 16 / 360
        // + 0.5 = 12.5, which floors to rotation 12.
        return getDefaultBlockState().setRotation(MathHelper.floor((180.0F + context.rotation) * 16.0F / 360.0F + 0.5D) & 15);
    }

    @Override
    public TSDataObject createCopyData(TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos) {
        // Returns null instead of data when the position holds no SignTileEntity.
        WrapperWorld world = simulation.getWorld();
        WrapperTileEntity tileEntity = world.getBlockEntity(blockPos);
        if (tileEntity == null || !(tileEntity instanceof SignTileEntity)) {
            return null;
        }
        return new SignDataObject((SignTileEntity) tileEntity);
    }

    @Override
    public TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException {
        return new SignDataObject(coder);
    }

    @Override
    public boolean applyCopyData(TSDataObject data, TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier) {
        WrapperWorld world = simulation.getWorld();
        WrapperTileEntity tileEntity = world.getBlockEntity(blockPos);
        if (tileEntity == null || !(tileEntity instanceof SignTileEntity)) {
            return false;
        }
        SignTileEntity signTileEntity = (SignTileEntity) tileEntity;
        ((SignDataObject) data).applyToTileEntity(signTileEntity);
        // Applies offsetModifier to the offset that applyToTileEntity just wrote, not to the
        // target's old offset.
        signTileEntity.setOffset(offsetModifier.apply(signTileEntity.getOffset()));
        signTileEntity.setChanged();
        simulation.getWorld().sendBlockUpdated(blockPos, blockState, blockState, 2);
        return true;
    }

    @Override
    public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
        // The copy data passed in may be null.
        ClientData.getPlacementHelper().tryRenderSignPreview(renderer, copyData);
    }

    @Override
    public PlaceState getPlaceState() {
        // The 0.01F is passed straight to the helper's stuck-to-block place state.
        return ClientData.getPlacementHelper().createStuckToBlockPlaceState(0.01F);
    }

    @Override
    @Nullable
    public String getPreviewBlockRegistryName() {
        // Names the SIGN block as the one to show in the placement preview.
        return TSBlocks.SIGN.getRegistryName();
    }

}
