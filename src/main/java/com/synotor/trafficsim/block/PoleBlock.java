/*
 * Defines a pole block that holds at most one attachment on each horizontal side, kept in a
 * PoleTileEntity. attach and detach change that per-direction map. Breaking the pole drops every
 * attachment as an item, and placing or breaking it sends block updates to any pole diagonally
 * north of it. neighborChanged pushes an update for the pole itself, and getStateForPlacement
 * turns the placer's facing into one of 16 rotation steps. Checks that read world.isClientSide
 * keep breaking and diagonal updates on the server.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.shapes.WrapperVoxelShape;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.tileentity.pole.PoleAttachment;
import com.synotor.trafficsim.tileentity.pole.PoleTileEntity;

import javax.annotation.Nullable;

public class PoleBlock extends WrapperBlock {

    public PoleBlock() {
        super(null);
        setDefaultRotation(0);
    }

    /**
     * Returns false and changes nothing when the side is UP or DOWN, when the position holds no
     * PoleTileEntity, or when that side already has an attachment. So each of the four horizontal
     * sides holds at most one attachment, and a second attach on the same side is refused rather
     * than replacing the first.
     */
    public boolean attach(WrapperWorld world, BlockPos blockPos, WrapperDirection direction, PoleAttachment attachment) {
        if (direction == WrapperDirection.UP || direction == WrapperDirection.DOWN) {
            return false;
        }
        WrapperTileEntity tileEntity = world.getBlockEntity(blockPos);
        if (tileEntity == null || !(tileEntity instanceof PoleTileEntity)) {
            return false;
        }
        PoleTileEntity poleTileEntity = (PoleTileEntity) tileEntity;
        if (poleTileEntity.getAttachments().get(direction) != null) {
            return false;
        }
        poleTileEntity.addAttachment(direction, attachment);
        return true;
    }

    public void detach(WrapperPlayer player, WrapperWorld world, BlockPos blockPos, WrapperDirection direction) {
        WrapperTileEntity tileEntity = world.getBlockEntity(blockPos);
        if (tileEntity == null || !(tileEntity instanceof PoleTileEntity)) {
            return;
        }
        PoleTileEntity poleTileEntity = (PoleTileEntity) tileEntity;
        // removeAttachment returns the attachment it took off, and null when that side was empty,
        // which ends the call before the player or the world is touched.
        PoleAttachment attachment = poleTileEntity.removeAttachment(direction);
        if (attachment == null) {
            return; // nothing to do
        }
        // Puts an item for the removed attachment into the player's main hand through
        // setMainHandItem, instead of dropping it in the world.
        player.setMainHandItem(attachment.createItemStack());
        // Passes the same state as old and new, so the block itself is unchanged but an update is
        // still sent for the changed attachments.
        world.sendBlockUpdated(blockPos, poleTileEntity.getBlockState(), poleTileEntity.getBlockState(), 2);
    }

    @Override
    public void onBlockBreak(WrapperWorld world, BlockPos blockPos, WrapperBlockState blockState, WrapperPlayer player) {
        if (world.isClientSide) {
            return;
        }
        // Diagonal poles are notified before the tile entity is read, so they get the update even
        // when the lookup below finds nothing.
        updateDiagonalBlocks(world, blockPos);
        WrapperTileEntity tileEntity = world.getBlockEntity(blockPos);
        if (tileEntity == null) {
            return;
        }
        PoleTileEntity poleTileEntity = (PoleTileEntity) tileEntity;
        // Drops one item per attachment at the block centre, offset 0.5 on each axis, so a pole
        // with two attachments drops two items.
        for (PoleAttachment attachment : poleTileEntity.getAttachments().values()) {
            world.addItemEntity(attachment.createItemStack(), blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5);
        }
    }

    @Override
    public void onBlockPlace(WrapperBlockState blockState, WrapperWorld world, BlockPos blockPos) {
        updateDiagonalBlocks(world, blockPos);
    }

    /**
     * Only the two diagonal neighbours one step north on the same level are checked, never south.
     * For a pole at (10, 64, 10) these are north-east (11, 64, 9) and north-west (9, 64, 9). Each
     * one gets an update only if it is also a pole.
     */
    private void updateDiagonalBlocks(WrapperWorld world, BlockPos blockPos) {
        if (world.isClientSide) {
            return;
        }
        BlockPos northEastPos = blockPos.add(1, 0, -1);
        BlockPos northWestPos = blockPos.add(-1, 0, -1);
        WrapperBlockState northEastState = world.getBlockState(northEastPos);
        WrapperBlockState northWestState = world.getBlockState(northWestPos);
        if (northEastState.getBlock() == TSBlocks.POLE) {
            world.sendBlockUpdated(northEastPos, world.getBlockState(northEastPos), world.getBlockState(northEastPos), 2);
        }
        if (northWestState.getBlock() == TSBlocks.POLE) {
            world.sendBlockUpdated(northWestPos, world.getBlockState(northWestPos), world.getBlockState(northWestPos), 2);
        }
    }

    @Override
    @Nullable
    public WrapperTileEntity createTileEntity() {
        return new PoleTileEntity();
    }

    @Override
    public boolean hasTileEntity(WrapperBlockState state) {
        return true;
    }

    @Override
    public Boolean propagatesSkylightDown() {
        return true;
    }

    @Override
    public WrapperVoxelShape getShape(WrapperBlockState blockState, BlockPos pos) {
        // The box spans 4 to 12 on every axis, so the shape is a cube of the same size in each
        // direction.
        return WrapperVoxelShape.box(4, 4, 4, 12, 12, 12);
    }

    @Override
    public void neighborChanged(WrapperBlockState blockState, WrapperWorld world, BlockPos pos) {
        // Runs on every neighbour change, with no client-side check, and re-sends the pole's
        // unchanged state.
        world.sendBlockUpdated(pos, blockState, blockState, 2);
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
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // Maps the placer's rotation onto 16 steps of 22.5 degrees, shifted half a turn by the
        // added 180. For rotation 0 the value is 180 × 16 / 360 + 0.5 = 8.5, which floors to 8.
        // For rotation 270 it is 20.5, which floors to 20, and & 15 wraps this to 4.
        return getDefaultBlockState().setRotation(MathHelper.floor((180.0F + context.rotation) * 16.0F / 360.0F + 0.5D) & 15);
    }

}
