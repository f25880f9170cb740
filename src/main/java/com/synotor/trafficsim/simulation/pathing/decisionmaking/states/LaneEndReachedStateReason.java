/*
 * Message-only state reason subclass; it adds no data or behavior.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

public class LaneEndReachedStateReason extends StateReason {
    public LaneEndReachedStateReason(String message) {
        super(message);
    }
}
