/*
 * Abstract base for all state reasons. It holds a mutable message, and the setter returns this so
 * calls can be chained.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

public abstract class StateReason {
    private String message;

    public StateReason(String message) {
        this.message = message;
    }


    public String getMessage() {
        return message;
    }

    public StateReason setMessage(String message) {
        this.message = message;
        return this;
    }
}
