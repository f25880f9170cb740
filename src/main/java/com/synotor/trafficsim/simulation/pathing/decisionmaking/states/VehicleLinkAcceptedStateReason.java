/*
 * A state reason that carries a vehicle communication link alongside its message. The link is
 * final, so only the message can change after construction.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

import com.synotor.trafficsim.simulation.vehicles.communication.VehicleCommunicationLink;

public class VehicleLinkAcceptedStateReason extends StateReason {

    private final VehicleCommunicationLink link;

    public VehicleLinkAcceptedStateReason(String message, VehicleCommunicationLink link) {
        super(message);
        this.link = link;
    }

    public VehicleCommunicationLink getVehicleCommunicationLink() {
        return link;
    }
}
