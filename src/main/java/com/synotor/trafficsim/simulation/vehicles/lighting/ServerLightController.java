/*
 * Sets a vehicle's indicator and reversing flags on the server from its route and gear. Each tick
 * it collects route segments from the one before the current segment up to a look-ahead bound that
 * grows with speed. It then finds the first segment whose end node offers a real choice and leads
 * onto the route ahead, and compares headings to pick left or right. Each flag that changes
 * triggers updateClientSideVehicleEntity.
 */
package com.synotor.trafficsim.simulation.vehicles.lighting;

import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class ServerLightController extends LightController {

    private Vehicle vehicle;

    public ServerLightController(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public void tick() {
        // Without a route, all three flags keep their previous values.
        if (vehicle.getRoute() == null) return;
        // On the last route segment nothing lies ahead, so no segments are scanned and the indicators turn off.
        boolean onLastSegment = vehicle.getCurrentRoadSegmentIndex() + 1 >= vehicle.getRoute().getRoadSegments().size();

        List<RoadSegment> upcomingRoadsegments = new ArrayList<>();
        float upcomingRoadSegmentsLength = 0F;
        // The segment before the current one is included too, with the index clamped at 0.
        for (int i = Math.max(0, vehicle.getCurrentRoadSegmentIndex() - 1); !onLastSegment && i < vehicle.getRoute().getRoadSegments().size(); i++) {
            RoadSegment upcomingRoadsegment = vehicle.getRoute().getRoadSegments().get(i);

            // Segments ahead are added while their summed minimum length is still at most speed ×
            // 60. The check comes before adding, so the segment that crosses the limit is kept: at
            // speed 0.5 (limit 30) with lengths 20, 15 and 10, the first two are added (35) and
            // the third is not. At speed 0 one segment ahead is still added.
            if (i > vehicle.getCurrentRoadSegmentIndex()) {
                // Second check for only road segments ahead
                if (upcomingRoadSegmentsLength > vehicle.getSpeed() * 60.0) {
                    break;
                }
                upcomingRoadSegmentsLength += upcomingRoadsegment.getMinLength();
            }

            upcomingRoadsegments.add(upcomingRoadsegment);
        }


        boolean shouldIndicateLeft = false;
        boolean shouldIndicateRight = false;

        for (int i = 0; i < upcomingRoadsegments.size(); i++) {
            RoadSegment roadSegment = upcomingRoadsegments.get(i);

            List<RoadSegment> outgoingRoadsegments = roadSegment.getSecondNode().getOutgoingRoadSegments();
            // A dead-end node ends the scan.
            if (outgoingRoadsegments.isEmpty()) break;

            if (outgoingRoadsegments.size() == 1 && !outgoingRoadsegments.get(0).hasIntersection(vehicle.getSimulation()))
                continue; // Should not indicate just for one-way roads
            Node nodeThisVehicleIsHeadingTo = null;

            for (RoadSegment outgoingRoadsegment : outgoingRoadsegments) {
                // Takes the first outgoing segment whose end node lies ahead on the route.
                if (vehicle.getRoute().isNodeAhead(outgoingRoadsegment.getSecondNode(), vehicle.getCurrentRoadSegmentIndex())) {
                    nodeThisVehicleIsHeadingTo = outgoingRoadsegment.getSecondNode();
                    break;
                }
            }

            if (nodeThisVehicleIsHeadingTo == null) continue;

            // The first segment with a real turn decides, and only one flag can be set.
            float angleThisNodeNextNode = doesAngleDeserveTurnSignal(roadSegment, nodeThisVehicleIsHeadingTo);
            if (angleThisNodeNextNode == 0F) {
                continue;
            } else if (angleThisNodeNextNode > 0F) {
                shouldIndicateRight = true;
                break;
            } else {
                shouldIndicateLeft = true;
                break;
            }
        }

        // A negative gear means reversing.
        boolean shouldReverse = vehicle.getLocation().getGear() < 0;

        // If the state has changed, replicate it to the clients
        if (shouldIndicateRight != indicatingRight) {
            indicatingRight = shouldIndicateRight;
            vehicle.updateClientSideVehicleEntity();
        }

        if (shouldIndicateLeft != indicatingLeft) {
            indicatingLeft = shouldIndicateLeft;
            vehicle.updateClientSideVehicleEntity();
        }

        if (isReversing != shouldReverse) {
            isReversing = shouldReverse;
            vehicle.updateClientSideVehicleEntity();
        }
    }

    // Float compared to 0F represents which direction
    private float doesAngleDeserveTurnSignal(RoadSegment roadSegment, Node nodeThisVehicleIsHeadingTo) {
        float firstYaw = roadSegment.getSecondNode().getOffset().yRotation;
        float secondYaw = nodeThisVehicleIsHeadingTo.getOffset().yRotation;

        // Differences within 10 degrees count as straight: 7 gives 0, while -25 stays -25 and
        // means left.
        float angle = MathUtil.findSmallestAngleDifferenceDegrees(secondYaw, firstYaw);

        return Math.abs(angle) < 10F ? 0F : angle;
    }

}
