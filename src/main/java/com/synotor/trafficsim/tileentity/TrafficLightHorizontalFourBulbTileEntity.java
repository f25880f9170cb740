/*
 * Traffic light tile entity that sets its type to the horizontal four-bulb kind at construction
 * and reports a fixed name string.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;

public class TrafficLightHorizontalFourBulbTileEntity extends TrafficLightTileEntity {
    public TrafficLightHorizontalFourBulbTileEntity() {
        setTrafficLightType(TrafficLightType.HORIZONTAL_FOUR_BULB);
    }

    @Override
    public String getName() {
        return "traffic_light_horizontal_four_bulb";
    }
}
