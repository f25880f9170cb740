package com.synotor.trafficsim.simulation.inspection;

/**
 * Selects what InspectionHandler.tick does for the inspected object each tick.
 */
public enum InspectionType {

    //Displays basic Inspection data, like Collision frames, Collision Paths...
    BASE,
    //Allows full Programmer Debugging
    PROGRAM

}
