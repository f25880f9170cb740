/*
 * A directional workbench block whose use opens the vehicle workbench screen through ClientData on
 * the client side. It has no tile entity or stored state of its own.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;

public class VehicleWorkbenchBlock extends WrapperBlock {

    public VehicleWorkbenchBlock() {
        super(null);
        setDefaultDirection(WrapperDirection.NORTH);
    }

    @Override
    public WrapperActionResult use(WrapperBlockState blockState, WrapperWorld world, BlockPos pos, WrapperPlayer player) {
        // Only the client opens the screen; the server does nothing here, yet both sides report
        // SUCCESS so the click counts as handled.
        if (world.isClientSide) ClientData.openVehicleWorkbenchGui();
        return WrapperActionResult.SUCCESS;
    }

    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // The workbench faces the direction given by the placement context.
        return getDefaultBlockState().setDirection(context.direction);
    }
}
