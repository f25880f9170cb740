/*
 * Gives player-controlled vehicles a fixed vehicle type with the identifier "player_vehicle" and a
 * single texture entry.
 */
package com.synotor.trafficsim.simulation.vehicles.player;

import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

public class PlayerVehicleType extends VehicleType {

    public PlayerVehicleType() {
        super("auhdi2ty8euiawdiu");
        identifier = "player_vehicle";
        textureLocations.add(new TSTexture(""));
    }

}
