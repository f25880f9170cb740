/*
 * Binds the horizontal four-bulb traffic light block to TrafficLightType.HORIZONTAL_FOUR_BULB and
 * its copy tag, and makes each createTileEntity call return a new
 * TrafficLightHorizontalFourBulbTileEntity, all by overriding TrafficLightBlock's methods.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.tileentity.TrafficLightHorizontalFourBulbTileEntity;

import javax.annotation.Nullable;

public class TrafficLightHorizontalFourBulbBlock extends TrafficLightBlock {

    @Override
    public @Nullable WrapperTileEntity createTileEntity() {
        return new TrafficLightHorizontalFourBulbTileEntity();
    }

    @Override
    public TrafficLightType getTrafficLightType() {
        return TrafficLightType.HORIZONTAL_FOUR_BULB;
    }

    @Override
    public String getCopyTag() {
        // The tag follows the same traffic_light_ plus type naming as the other light blocks.
        return "traffic_light_horizontal_four_bulb";
    }

}
