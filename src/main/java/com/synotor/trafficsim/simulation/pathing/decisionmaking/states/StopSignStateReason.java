/*
 * A state reason carrying only its message, with no added fields.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

public class StopSignStateReason extends StateReason {

    public StopSignStateReason(String message) {
        super(message);
    }
}
