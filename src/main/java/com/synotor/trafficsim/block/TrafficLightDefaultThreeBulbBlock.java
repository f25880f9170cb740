/*
 * Binds the three-bulb default traffic light block to TrafficLightType.DEFAULT_THREE_BULB and its
 * copy tag, and gives it a new tile entity on each createTileEntity call by overriding
 * TrafficLightBlock's methods.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;

import javax.annotation.Nullable;

public class TrafficLightDefaultThreeBulbBlock extends TrafficLightBlock {

    @Override
    public @Nullable WrapperTileEntity createTileEntity() {
        // Unlike the one- and two-bulb blocks, this uses the plain TrafficLightTileEntity rather
        // than a bulb-specific subclass.
        return new TrafficLightTileEntity();
    }

    @Override
    public TrafficLightType getTrafficLightType() {
        return TrafficLightType.DEFAULT_THREE_BULB;
    }

    @Override
    public String getCopyTag() {
        return "traffic_light_default_three_bulb";
    }

}
