/*
 * Message-only state reason subclass with no extra fields or methods.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

public class PathNotFoundStateReason extends StateReason {
    public PathNotFoundStateReason(String message) {
        super(message);
    }
}
