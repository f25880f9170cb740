/*
 * Edits a pathing node and its outgoing road segments. The client receives the node's data object
 * and opens the edit screen. The server accepts it only from players allowed to edit and looks up
 * the node by position. It applies name, speed limit, pathing ban matcher, offset and outgoing
 * segment properties, and sets up each affected segment again. It queues the node and both ends of
 * every affected segment for update, then records the data object in save data.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadSegmentDataObject;

import java.io.IOException;
import java.util.HashSet;

public class PacketUpdateNode implements IPacket {
    public NodeDataObject nodeDataObject;

    public PacketUpdateNode() {}

    public PacketUpdateNode(Node node) {
        this.nodeDataObject = new NodeDataObject(node);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        try {
            nodeDataObject.encode(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        try {
            this.nodeDataObject = new NodeDataObject(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void handle(WrapperPlayer sender, boolean toServer) {
        // Fails loudly when decode left the data object null.
        if (this.nodeDataObject == null) throw new NullPointerException("NodeDataObject is null.");
        if (toServer) {
            if (!ItemEditor.canEdit(sender)) return;
            WrapperWorld world = sender.getWorld();
            TrafficSimulation simulation = TrafficSimulation.get(world);
            Node simulationNode = simulation.getData().getAllNodes().get(this.nodeDataObject.blockPos());
            // Nodes are not created here; an edit for a position without a node is dropped.
            if (simulationNode == null) return;
            simulationNode.setName(this.nodeDataObject.name);
            simulationNode.setSpeedLimitKMH(this.nodeDataObject.speedLimitKMH);
            // A generated speed limit is changed only when this node owns it, so limits owned by
            // another node are left alone.
            if (simulationNode.getGeneratedSpeedLimitKMH() != null &&
                    simulationNode.getGeneratedSpeedLimitKMH().getOwner().equals(simulationNode)) {
                simulationNode.getGeneratedSpeedLimitKMH().setSpeedLimitKMH(this.nodeDataObject.speedLimitKMH);
            }
            simulationNode.setPathingBanMatcher(this.nodeDataObject.pathingBanMatcher.toTSMatcher());
            // Collects segments that need setup(); being a set, a segment changed both by offset
            // and by properties is set up once.
            HashSet<RoadSegment> hasChanged = new HashSet<>();
            // Moving the node changes every adjacent segment, so all of them are collected.
            if (!simulationNode.getOffset().isSameAs(this.nodeDataObject.getOffset())) {
                simulationNode.setOffset(this.nodeDataObject.getOffset());
                for (RoadSegment roadSegment : simulationNode.getAdjacentRoadSegments()) {
                    hasChanged.add(roadSegment);
                }
            }

            // Road Segment Data
            for (RoadSegment adj : simulationNode.getAdjacentRoadSegments()) {
                // Only segments whose first node is this node count as outgoing; the others are
                // skipped.
                if (!adj.getFirstNode().equals(simulationNode)) continue;
                for (RoadSegmentDataObject or : this.nodeDataObject.outgoingRoadSegments) {
                    // A sent segment matches by its second node position; the first match is
                    // applied and the search stops.
                    if (!adj.getSecondNode().equals(or.getSecondNodePos())) continue;
                    adj.getProperties().apply(or.toRoadSegmentProperties());
                    hasChanged.add(adj);
                    break;
                }
            }
            simulation.addToUpdateQueue(simulationNode);
            // Each changed segment is set up again, and both of its end nodes are queued because
            // the segment touches both.
            for (RoadSegment changedRoadsegment : hasChanged) {
                changedRoadsegment.setup();
                simulation.addToUpdateQueue(changedRoadsegment.getFirstNode());
                simulation.addToUpdateQueue(changedRoadsegment.getSecondNode());
            }
            simulation.getSaveData().addData(this.nodeDataObject);
            simulation.getSaveData().setDirty();
        } else {
            ClientData.SCREEN_MANAGER.openEditNodeGui(this.nodeDataObject);
        }
    }
}
