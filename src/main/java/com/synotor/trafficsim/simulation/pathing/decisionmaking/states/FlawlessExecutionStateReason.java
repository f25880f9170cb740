/*
 * A state reason carrying only its message, with no added fields.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

public class FlawlessExecutionStateReason extends StateReason {

    public FlawlessExecutionStateReason(String message) {
        super(message);
    }
}
