package com.synotor.trafficsim.simulation.pathing.decisionmaking;

/**
 * Indicates the causes for a particular sub block addition.
 */
public enum SubBlockAdditionCause {
    /**
     * Declaration order fixes the ordinals; reorder only with care.
     */
    DEFAULT,
    OBSTACLE_AHEAD,
    ROUTE_RUN_OUT,
    DRIVER_ORIENTATION
}
