/*
 * Binds the two-bulb default traffic light block to TrafficLightType.DEFAULT_TWO_BULB and its copy
 * tag, and makes each createTileEntity call return a new TrafficLightTwoBulbTileEntity, all by
 * overriding TrafficLightBlock's methods.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.tileentity.TrafficLightTwoBulbTileEntity;

import javax.annotation.Nullable;

public class TrafficLightDefaultTwoBulbBlock extends TrafficLightBlock {

    @Override
    public @Nullable WrapperTileEntity createTileEntity() {
        // A fresh instance per call, so it is never null here despite the annotation.
        return new TrafficLightTwoBulbTileEntity();
    }

    @Override
    public TrafficLightType getTrafficLightType() {
        return TrafficLightType.DEFAULT_TWO_BULB;
    }

    @Override
    public String getCopyTag() {
        return "traffic_light_default_two_bulb";
    }

}
