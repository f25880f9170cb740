/*
 * A state reason that pairs its message with a node. The node is fixed at construction, and the
 * getter returns the same reference that was passed in.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

import com.synotor.trafficsim.simulation.pathing.nodes.Node;

public class TrafficLightOnPathStateReason extends StateReason {

    private final Node trafficLightNode;

    public TrafficLightOnPathStateReason(String message, Node trafficLightNode) {
        super(message);
        this.trafficLightNode = trafficLightNode;
    }

    public Node getTrafficLightNode() {
        return trafficLightNode;
    }

}
