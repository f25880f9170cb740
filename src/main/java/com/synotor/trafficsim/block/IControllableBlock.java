package com.synotor.trafficsim.block;

import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.trafficlights.controllable.BoxControllable;
import com.synotor.trafficsim.simulation.trafficlights.controllable.BoxControllableProperty;

import java.util.Collection;

/**
 * Blocks that a traffic-light controller can drive. create returns a bare instance for a position;
 * update then applies the properties to the block in the world.
 */
public interface IControllableBlock {

    /**
     * Create a mostly empty instance (but with properties) of the {@link BoxControllable}
     * @param pos The controller position
     */
    BoxControllable createBoxControllableInstance(BlockPos pos);

    /**
     * Update the properties of an instance of the {@link BoxControllable}
     * @param world The game world
     * @param position The controller position
     * @param properties The properties to apply on the controller instance
     */
    void updateBoxControllableProperties(WrapperWorld world, BlockPos position, Collection<BoxControllableProperty> properties);

}
