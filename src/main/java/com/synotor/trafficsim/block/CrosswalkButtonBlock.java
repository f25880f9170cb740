/*
 * A directional crosswalk button block whose state carries a direction, a pressed flag and a
 * powered flag. Using it while neither flag is set only marks it pressed. power swaps pressed for
 * powered and schedules a block tick, and tick clears both flags, so a button moves from pressed
 * to powered and back to idle. Its hit shape is a small box placed beyond the block's facing side,
 * and breaking it on the server fetches the world's traffic simulation.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.shapes.WrapperVoxelShape;
import com.synotor.cmf.util.text.ColoredString;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.item.RendersNodes;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;

import java.util.ArrayList;
import java.util.List;

@RendersNodes
public class CrosswalkButtonBlock extends WrapperBlock {

    public CrosswalkButtonBlock() {
        super(null);
        setDefaultDirection(WrapperDirection.NORTH);
        // Both flags start false, so a fresh button is idle and the first use can press it.
        setDefaultPowered(false);
        setDefaultPressed(false);
    }

    @Override
    public List<String> getHoverText(WrapperItemStack itemStack) {
        List<String> hoverText = new ArrayList<>();
        // The tooltip is a single red line built through ColoredString.
        hoverText.add(new ColoredString(TextColor.RED).text("UNFINISHED! DO NOT USE!!!").toMCString());
        return hoverText;
    }

    @Override
    public void onBlockBreak(WrapperWorld world, BlockPos pos, WrapperBlockState blockState, WrapperPlayer player)
    {
        // Breaking is handled only on the server; the client returns at once.
        if (world.isClientSide) return;

        TrafficSimulation.get(world);
    }

    @Override
    public WrapperActionResult use(WrapperBlockState blockState, WrapperWorld world, BlockPos pos, WrapperPlayer player) {
        //This code will be the same as a vanilla button
        if (!blockState.isPressed() && !blockState.isPowered()) {
            // Only an idle button gets pressed, so repeated clicks cannot stack presses or restart
            // a powered cycle.
            press(blockState, world, pos);
            // The result depends on which side runs the call, because the client and the server
            // both run use.
            return WrapperActionResult.sidedSuccess(world.isClientSide);
        } else {
            // A pressed or powered button consumes the click and leaves its state unchanged.
            return WrapperActionResult.CONSUME;
        }
    }

    public void press(WrapperBlockState pState, WrapperWorld pLevel, BlockPos pPos) {
        pLevel.setBlock(pPos, pState.setPressed(true), 3);
    }

    public void power(WrapperBlockState pState, WrapperWorld pLevel, BlockPos pPos, int durationTicks) {
        // Power replaces pressed, so this path never leaves both flags set. The scheduled tick
        // runs after durationTicks, e.g. 20 ticks after this call, and resets the button.
        pLevel.setBlock(pPos, pState.setPowered(true).setPressed(false), 3);
        pLevel.scheduleTick(pPos, this, durationTicks);
    }

    public boolean isPressed(WrapperBlockState blockState) {
        return blockState.isPressed();
    }

    public boolean isPowered(WrapperBlockState blockState) {
        return blockState.isPowered();
    }

    @Override
    public void tick(WrapperBlockState pState, WrapperWorld pLevel, BlockPos pPos) {
        // Only rewrites the block when a flag is set, so a tick on an idle button changes nothing.
        if (pState.isPowered() || pState.isPressed()) {
            pLevel.setBlock(pPos, pState.setPowered(false).setPressed(false), 3);
        }
    }

    @Override
    public WrapperVoxelShape getShape(WrapperBlockState blockState, BlockPos pos) {
        // Each box is 4 by 4 across the face (6 to 10) and 2 deep, lying outside the 0 to 16 range
        // on the facing side: NORTH at z -6 to -4, SOUTH at z 20 to 22, WEST at x -6 to -4, EAST
        // at x 20 to 22.
        switch (blockState.getDirection()) {
            case NORTH: return WrapperVoxelShape.box(6, 6, -6, 10, 10, -4);
            case EAST: return WrapperVoxelShape.box(20, 6, 6, 22, 10, 10);
            case SOUTH: return WrapperVoxelShape.box(6, 6, 20, 10, 10, 22);
            case WEST: return WrapperVoxelShape.box(-6, 6, 6, -4, 10, 10);
            // Any facing other than the four horizontal ones gets an empty shape.
            default: return WrapperVoxelShape.empty();
        }
    }

    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // A placed button faces the direction from the placement context and starts idle, whatever
        // the default state holds.
        return getDefaultBlockState().setDirection(context.direction).setPowered(false).setPressed(false);
    }
}
