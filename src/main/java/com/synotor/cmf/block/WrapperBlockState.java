/*
 * Holds one game BlockState and reads or edits it through CustomBlock's property constants. Each
 * setter replaces the held state with the one m_61124_ returns and hands back this, so calls
 * chain, as in getDefaultBlockState().setLit(true).setRotation(8). Nothing here writes to a world,
 * so an edited state matters only where self() passes it on. getBlock maps back to the owning
 * block the same way WrapperBlock.byRegistryName does.
 */
package com.synotor.cmf.block;

import com.synotor.cmf.util.WrapperDirection;

import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;

public class WrapperBlockState {
    /**
     * Not final, since every setter swaps it, so a wrapper shared between callers shows each
     * caller's edits to the others.
     */
    private BlockState instance;

    public WrapperBlockState(BlockState blockState) {
        instance = blockState;
    }

    public boolean isReplaceable() {
        return instance.m_247087_();
    }

    public boolean isSolid() {
        return instance.m_280296_();
    }

    public boolean canOcclude() {
        return instance.m_60815_();
    }

    public boolean isAir() {
        return instance.m_60795_();
    }

    /**
     * isFence and isWall test the class of the state's block, so subclasses of FenceBlock or
     * WallBlock count as well.
     */
    public boolean isFence() {
        return instance.m_60734_() instanceof FenceBlock;
    }

    public boolean isWall() {
        return instance.m_60734_() instanceof WallBlock;
    }

    public boolean isLit() {
        return instance.m_61143_(CustomBlock.LIT);
    }

    public WrapperBlockState setLit(boolean lit) {
        instance = instance.m_61124_(CustomBlock.LIT, lit);
        return this;
    }

    /**
     * Takes a step such as WrapperBlock.getBlockRotationFrom returns, which is always in 0..15.
     */
    public WrapperBlockState setRotation(int rotation) {
        instance = instance.m_61124_(CustomBlock.ROTATION, rotation);
        return this;
    }

    public int getRotation() {
        return instance.m_61143_(CustomBlock.ROTATION);
    }

    /**
     * Calls direction.mc() first, so a null direction throws NullPointerException before the state
     * changes. getDirection turns the stored value back with WrapperDirection.of.
     */
    public WrapperBlockState setDirection(WrapperDirection direction) {
        instance = instance.m_61124_(CustomBlock.HORIZONTAL_FACING, direction.mc());
        return this;
    }

    public WrapperDirection getDirection() {
        return WrapperDirection.of(instance.m_61143_(CustomBlock.HORIZONTAL_FACING));
    }

    public WrapperBlockState setPowered(boolean powered) {
        instance = instance.m_61124_(CustomBlock.POWERED, powered);
        return this;
    }

    public boolean isPowered() {
        return instance.m_61143_(CustomBlock.POWERED);
    }

    public WrapperBlockState setPower(int power) {
        instance = instance.m_61124_(CustomBlock.POWER, power);
        return this;
    }

    public int getPower() {
        return instance.m_61143_(CustomBlock.POWER);
    }

    public WrapperBlockState setPressed(boolean pressed) {
        instance = instance.m_61124_(CustomBlock.PRESSED, pressed);
        return this;
    }

    public boolean isPressed() {
        return instance.m_61143_(CustomBlock.PRESSED);
    }

    public WrapperBlockState setUp(boolean up) {
        instance = instance.m_61124_(CustomBlock.UP, up);
        return this;
    }

    public boolean isUp() {
        return instance.m_61143_(CustomBlock.UP);
    }

    public WrapperBlockState setDown(boolean down) {
        instance = instance.m_61124_(CustomBlock.DOWN, down);
        return this;
    }

    public boolean isDown() {
        return instance.m_61143_(CustomBlock.DOWN);
    }

    public WrapperBlockState setNorth(boolean north) {
        instance = instance.m_61124_(CustomBlock.NORTH, north);
        return this;
    }

    public boolean isNorth() {
        return instance.m_61143_(CustomBlock.NORTH);
    }

    public WrapperBlockState setEast(boolean east) {
        instance = instance.m_61124_(CustomBlock.EAST, east);
        return this;
    }

    public boolean isEast() {
        return instance.m_61143_(CustomBlock.EAST);
    }

    public WrapperBlockState setSouth(boolean south) {
        instance = instance.m_61124_(CustomBlock.SOUTH, south);
        return this;
    }

    public boolean isSouth() {
        return instance.m_61143_(CustomBlock.SOUTH);
    }

    public WrapperBlockState setWest(boolean west) {
        instance = instance.m_61124_(CustomBlock.WEST, west);
        return this;
    }

    public boolean isWest() {
        return instance.m_61143_(CustomBlock.WEST);
    }

    public WrapperBlockState setExtendedBase(boolean extendedBase) {
        instance = instance.m_61124_(CustomBlock.EXTENDED_BASE, extendedBase);
        return this;
    }

    public boolean isExtendedBase() {
        return instance.m_61143_(CustomBlock.EXTENDED_BASE);
    }

    /**
     * A CustomBlock hands back its own wrapper, so its overrides apply. Any other block gets a new
     * plain WrapperBlock on each call, so compare results with is().
     */
    public WrapperBlock getBlock() {
        if (instance.m_60734_() instanceof CustomBlock) {
            return ((CustomBlock)instance.m_60734_()).getWrapperBlock();
        }
        return new WrapperBlock(instance.m_60734_());
    }

    /**
     * Returns the currently held state, which reflects every setter call made so far.
     */
    public BlockState self() {
        return instance;
    }
}
