/*
 * Traffic light tile entity that sets its type to the default one-bulb kind at construction and
 * reports a fixed name string.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;

public class TrafficLightOneBulbTileEntity extends TrafficLightTileEntity {
    public TrafficLightOneBulbTileEntity() {
        setTrafficLightType(TrafficLightType.DEFAULT_ONE_BULB);
    }

    @Override
    public String getName() {
        return "traffic_light_one_bulbs";
    }
}
