/*
 * Holds the vehicles copied out of the simulation at one capture.
 */
package com.synotor.trafficsim.simulation.inspection.snapshot;

import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.List;

class Snapshot {
    List<Vehicle> vehicles = new ArrayList<>();
}
