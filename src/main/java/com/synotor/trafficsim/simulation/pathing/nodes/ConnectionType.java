package com.synotor.trafficsim.simulation.pathing.nodes;

/**
 * Single-value enum; CONTAINER is the only connection type defined here.
 */
public enum ConnectionType {
    /**
     * Contains all of the possible connections, bound by the junction logic.
     */
    CONTAINER;
}
