/*
 * A state reason holding just its message; it adds nothing beyond the base class.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

public class MaxCapacityRoadSegmentStateReason extends StateReason {

    public MaxCapacityRoadSegmentStateReason(String message) {
        super(message);
    }

}
