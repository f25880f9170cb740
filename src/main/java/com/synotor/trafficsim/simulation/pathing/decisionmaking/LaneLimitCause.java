/*
 * Five named causes of a lane limit; no behaviour attached.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking;

public enum LaneLimitCause {
    TRAFFIC_LIGHT,
    YIELD,
    CAPACITY,
    LANE_END,
    COMMUNICATION
}
