/*
 * Defines a rotatable sign block backed by a SignTileEntityLegacy. Like the other sign, it is
 * invisible and not pathfindable, and it takes its rotation from the placer's facing. It does not
 * implement CopyableBlock, so it has no copy-data methods.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.tileentity.SignTileEntityLegacy;

import javax.annotation.Nullable;

public class SignBlockLegacy extends WrapperBlock {

    public SignBlockLegacy() {
        super(null);
        setDefaultRotation(0);
    }

    @Override
    public void onBlockBreak(WrapperWorld world, BlockPos blockPos, WrapperBlockState blockState, WrapperPlayer player) {
        // Breaking and exploding share one handler.
        onBlockDestroyed(world, blockPos);
    }

    @Override
    public void onExplode(WrapperWorld world, BlockPos blockPos) {
        onBlockDestroyed(world, blockPos);
    }

    private void onBlockDestroyed(WrapperWorld world, BlockPos blockPos) {
    }

    @Override
    public boolean hasTileEntity(WrapperBlockState state) {
        return true;
    }

    @Nullable
    @Override
    public WrapperTileEntity createTileEntity() {
        return new SignTileEntityLegacy();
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
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // Uses the same 16-step rotation as the other blocks. A placer rotation of 0 gives 8.5,
        // which floors to rotation 8.
        return getDefaultBlockState().setRotation(MathHelper.floor((180.0F + context.rotation) * 16.0F / 360.0F + 0.5D) & 15);
    }

}
