/*
 * A destination node that reports NodeType.PARKING and carries a ParkingController. The controller
 * starts fresh and can be replaced through its setter, while the connection lists come from
 * Destination.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.trafficsim.simulation.pathing.NodeType;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.ParkingController;

public class ParkingNode extends Destination {

    private ParkingController parkingController = new ParkingController();

    public ParkingNode(int blockX, int blockY, int blockZ, int rotation, double offsetX, double offsetY, double offsetZ) {
        super(blockX, blockY, blockZ, rotation, offsetX, offsetY, offsetZ);
    }

    public ParkingController getParkingController() {
        return parkingController;
    }

    public void setParkingController(ParkingController parkingController) {
        this.parkingController = parkingController;
    }

    @Override
    public NodeType getType() {
        return NodeType.PARKING;
    }
}
