/*
 * Carries a simulation node to clients. The server encodes the node at this position into a byte
 * array in the update NBT, and the client decodes it into nodeDataObject. From that data the
 * client builds dummy outgoing and inbound road segments for rendering. Both lists are rebuilt
 * together, lazily, on the first getter call after an update or after
 * setClientRoadSegmentsNeedUpdate. An update for the position held in ClientData.blockPatternCache
 * also clears that cache.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NodeTileEntity extends WrapperTileEntity {
    /**
     * Decoded node on the client; writeToUpdateNBT also replaces it with the encoded copy on the
     * server.
     */
    private NodeDataObject nodeDataObject;
    private List<RoadSegment> outgoingRoadSegmentsClient = new ArrayList<>();
    private List<RoadSegment> inboundRoadSegmentsClient = new ArrayList<>();
    /**
     * Starts true so the first getter call builds both lists.
     */
    private boolean clientRoadSegmentsNeedUpdate = true;

    public NodeTileEntity() {
        super(null);
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        // Without a world, or without a node at this position, no key is written.
        if (this.getWorld() == null) {
            return;
        }

        var node = TrafficSimulation
                .get(this.getWorld())
                .getData()
                .getAllNodes()
                .get(this.getPosition());
        if (node == null) {
            return;
        }

        ByteArrayOutputStream byteDataOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteDataOut);

        nodeDataObject = new NodeDataObject(node);
        try {
            nodeDataObject.encode(new DataStreamCoder(null, dataOut));
            // close flushes the data stream before the bytes are copied; on IOException the key is
            // left out.
            dataOut.close();
            nbt.putByteArray("nodeDataObject", byteDataOut.toByteArray());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        var ba = nbt.getByteArray("nodeDataObject");
        // Only a non-empty array marks the segments stale. A decode that throws keeps the old node
        // data but still marks them stale.
        if (ba.length > 0) {
            var byteInputStream = new ByteArrayInputStream(ba);
            var inputStream = new DataInputStream(byteInputStream);

            try {
                nodeDataObject = new NodeDataObject(new DataStreamCoder(inputStream, null));
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            clientRoadSegmentsNeedUpdate = true;
        }

        // On the client, a cached block pattern whose first entry is this position is cleared,
        // whether or not node data arrived.
        if (getWorld() != null && getWorld().isClientSide && ClientData.blockPatternCache != null &&
                ClientData.blockPatternCache.getFirst().equals(getPosition())) {
            ClientData.blockPatternCache = null;
        }
    }

    public List<RoadSegment> getOrCreateClientSideOutgoingRoadSegments() {
        // The cached list is returned unless it is stale. A rebuild refreshes both lists, so the
        // other getter afterwards returns its cached list without rebuilding.
        if (!clientRoadSegmentsNeedUpdate) {
            return outgoingRoadSegmentsClient;
        }
        createClientSideRoadSegments();
        return outgoingRoadSegmentsClient;
    }

    public List<RoadSegment> getOrCreateClientSideInboundRoadSegments() {
        if (!clientRoadSegmentsNeedUpdate) {
            return inboundRoadSegmentsClient;
        }
        createClientSideRoadSegments();
        return inboundRoadSegmentsClient;
    }

    private void createClientSideRoadSegments() {
        clientRoadSegmentsNeedUpdate = false;
        // With no node data both lists become new empty lists rather than null.
        if (nodeDataObject != null) {
            // false builds the outgoing segments and true the inbound ones.
            outgoingRoadSegmentsClient = RoadSegment.createDummyRoadSegments(nodeDataObject, false);
            inboundRoadSegmentsClient = RoadSegment.createDummyRoadSegments(nodeDataObject, true);
        } else {
            outgoingRoadSegmentsClient = new ArrayList<>();
            inboundRoadSegmentsClient = new ArrayList<>();
        }
    }

    @Override
    public String getName() {
        return "node";
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        return AxisAlignedBB.LARGE_EXTENT_AABB;
    }

    @Override
    public Double getViewDistance() {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_FUNCTIONAL.get();
    }

    public NodeDataObject getNodeDataObject() {
        return nodeDataObject;
    }

    public void setClientRoadSegmentsNeedUpdate() {
        clientRoadSegmentsNeedUpdate = true;
    }
}
