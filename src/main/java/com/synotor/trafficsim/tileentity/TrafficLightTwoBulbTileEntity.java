/*
 * Traffic light tile entity that sets its type to the default two-bulb kind at construction and
 * reports a fixed name string.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;

public class TrafficLightTwoBulbTileEntity extends TrafficLightTileEntity {
    public TrafficLightTwoBulbTileEntity() {
        setTrafficLightType(TrafficLightType.DEFAULT_TWO_BULB);
    }

    @Override
    public String getName() {
        return "traffic_light_two_bulbs";
    }
}
