/*
 * Holds the saved form of a road-network node, built from a live Node, read from JSON through the
 * annotated fields, or read from a binary DataCoder stream. The block position from blockPos
 * decides identity, equality, hash and the save file path, so two objects at the same block are
 * equal whatever else they hold. encode and decode share one fixed field order that must stay in
 * step. mutate lets callers rewrite stored positions and transforms in place, chosen by mutation
 * kind.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.node;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.SpeedLimitContainer;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldNode;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.MutableDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DirectionalPositionOffsetableDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadSegmentDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TransformDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.YieldNodeDataObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class NodeDataObject implements TSDataFileObject, MutableDataObject {

    // Older save format; only read, never written
    @JsonValue(name = "position", readOnly = true)
    public DirectionalPositionOffsetableDataObject positionLegacy;
    /**
     * Current position field; getPosition uses it only when positionLegacy was not read.
     */
    @JsonValue(name = "pos")
    public Vector3iDataObject position;
    /**
     * Current offset field; getOffset uses it only when positionLegacy was not read.
     */
    @JsonValue(name = "offset")
    public TransformDataObject offset;
    @JsonValue(name = "speed limit kmh")
    public double speedLimitKMH;
    @JsonValue(name = "yield_nodes")
    public List<YieldNodeDataObject> yieldNodes;
    @JsonValue(name = "traffic lights")
    public List<Vector3iDataObject> trafficLightsToYieldTo;
    @JsonValue(name = "road segments")
    public List<RoadSegmentDataObject> outgoingRoadSegments;
    @JsonValue(name = "name")
    public String name;
    /**
     * Has no JsonValue annotation, so it is only carried by the binary stream, behind a presence
     * flag written in encode.
     */
    public SpeedLimitContainer generatedSpeedLimitKMH;
    /**
     * Filled lazily by blockPos and never cleared, so it keeps the position seen at first use even
     * if position is replaced later.
     */
    private BlockPos blockPos;
    /**
     * Segments whose first node is some other node; like the generated limit, these are
     * binary-only because the field has no JsonValue annotation.
     */
    public List<RoadSegmentDataObject> inboundRoadSegments;

    /**
     * Starts every list empty so the Node constructor and JSON reading begin from non-null lists;
     * scalar and object fields stay null until set.
     */
    public NodeDataObject() {
        yieldNodes = new ArrayList<>();
        trafficLightsToYieldTo = new ArrayList<>();
        outgoingRoadSegments = new ArrayList<>();
        inboundRoadSegments = new ArrayList<>();
    }

    public NodeDataObject(Node node) {
        this();
        position = new Vector3iDataObject(node);
        offset = new TransformDataObject(node.getOffset());
        speedLimitKMH = node.getSpeedLimitKMH();
        generatedSpeedLimitKMH = node.getGeneratedSpeedLimitKMH();
        for (YieldNode yieldNode : node.getNodesToYieldTo()) {
            yieldNodes.add(new YieldNodeDataObject(yieldNode));
        }
        for (BlockPos pos : node.getTrafficLightsToYieldTo()) {
            trafficLightsToYieldTo.add(new Vector3iDataObject(pos));
        }
        for (RoadSegment roadSegment : node.getAdjacentRoadSegments()) {
            // A segment counts as outgoing only when this node is its first node; every other
            // adjacent segment is stored as inbound.
            if (!roadSegment.getFirstNode().equals(node)) {
                inboundRoadSegments.add(new RoadSegmentDataObject(roadSegment));
                continue;
            }
            outgoingRoadSegments.add(new RoadSegmentDataObject(roadSegment));
        }
        name = node.getName();
    }

    /**
     * Reads a whole node from the stream, in the order encode writes it.
     */
    public NodeDataObject(DataCoder dataIn) throws IOException {
        this();
        decode(dataIn);
    }

    @Override
    public boolean isSavedInDimension() {
        // The second half of the NODES_FOLDER pair says whether node files are kept per dimension.
        return TSSaveData.NODES_FOLDER.getSecond();
    }

    @Override
    public String getIdentifier() {
        // Built from the packed block position; if asLong gives 42, the identifier is NODE_42 and
        // getFileName returns 42.
        return "NODE_"+blockPos().asLong();
    }

    @Override
    public String getFolderName() {
        // Node files are placed in a subfolder of the nodes folder named from the block x and z.
        return TSSaveData.NODES_FOLDER.getFirst() + File.separator + TSSaveData.getSaveChunkFolderName(blockPos().getX(), blockPos().getZ());
    }

    @Override
    public String getFileName() {
        return ""+blockPos().asLong();
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // Field order here is the wire format: position, offset, speed limit, flagged generated
        // limit, then each list as a count followed by its items, and the name last. For example,
        // a node with no generated limit, one yield node, no lights, two outgoing and one inbound
        // segment writes position, offset, double, false, 1, item, 0, 2, item, item, 1, item,
        // name.
        position.encode(dataOut);
        offset.encode(dataOut);
        dataOut.writeDouble(speedLimitKMH);
        // The flag tells decode whether an owner position and a limit follow.
        dataOut.writeBoolean(generatedSpeedLimitKMH != null);
        if (generatedSpeedLimitKMH != null) {
            TSNetwork.writeVector3i(generatedSpeedLimitKMH.getOwner(), dataOut);
            dataOut.writeDouble(generatedSpeedLimitKMH.getSpeedLimitKMH());
        }
        dataOut.writeInt(yieldNodes.size());
        for (YieldNodeDataObject dO : yieldNodes) {
            dO.encode(dataOut);
        }
        dataOut.writeInt(trafficLightsToYieldTo.size());
        for (Vector3iDataObject pos : trafficLightsToYieldTo) {
            pos.encode(dataOut);
        }
        dataOut.writeInt(outgoingRoadSegments.size());
        for (RoadSegmentDataObject roadSegment : outgoingRoadSegments) {
            roadSegment.encode(dataOut);
        }
        dataOut.writeInt(inboundRoadSegments.size());
        for (RoadSegmentDataObject roadSegment : inboundRoadSegments) {
            roadSegment.encode(dataOut);
        }
        dataOut.writeUTF(name);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        position = new Vector3iDataObject(dataIn);
        offset = new TransformDataObject(dataIn);
        speedLimitKMH = dataIn.readDouble();
        // When the flag is false the field is left as it was, which is null for an object made by
        // the stream constructor.
        if (dataIn.readBoolean()) {
            generatedSpeedLimitKMH = new SpeedLimitContainer(TSNetwork.readVector3i(dataIn), dataIn.readDouble());
        }
        // Each list is replaced rather than appended to, so decoding into a used object drops its
        // earlier entries.
        yieldNodes = new ArrayList<>();
        int numberNodesToYieldTo = dataIn.readInt();
        for (int i = 0; i < numberNodesToYieldTo; i++) {
            yieldNodes.add(new YieldNodeDataObject(dataIn));
        }
        trafficLightsToYieldTo = new ArrayList<>();
        int numberTrafficLightsToYieldTo = dataIn.readInt();
        for (int i = 0; i < numberTrafficLightsToYieldTo; i++) {
            trafficLightsToYieldTo.add(new Vector3iDataObject(dataIn));
        }
        outgoingRoadSegments = new ArrayList<>();
        int numberOutgoingRoadSegments = dataIn.readInt();
        for (int i = 0; i < numberOutgoingRoadSegments; i++) {
            outgoingRoadSegments.add(new RoadSegmentDataObject(dataIn));
        }
        inboundRoadSegments = new ArrayList<>();
        int numberInboundRoadSegments = dataIn.readInt();
        for (int i = 0; i < numberInboundRoadSegments; i++) {
            inboundRoadSegments.add(new RoadSegmentDataObject(dataIn));
        }
        name = dataIn.readUTF();
    }

    public BlockPos blockPos() {
        // Reuses the cached position so identifier, file name, equals and hashCode do not rebuild
        // it on each call.
        if (blockPos != null) {
            return blockPos;
        }
        blockPos = new BlockPos(getPosition());
        return blockPos;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof NodeDataObject)) {
            return false;
        }

        // Only the block position is compared, matching hashCode, so sets and maps keep one entry
        // per node location.
        return this.blockPos().equals(((NodeDataObject)obj).blockPos());
    }

    @Override
    public int hashCode() {
        return blockPos().hashCode();
    }

    public Vector3i getPosition() {
        // Legacy data wins whenever it was read; otherwise position must be non-null.
        if (positionLegacy != null) {
            return new Vector3i(positionLegacy.position.x, positionLegacy.position.y, positionLegacy.position.z);
        }
        return position.toVector3i();
    }

    public Transform getOffset() {
        if (positionLegacy != null) {
            // Converts the legacy offset to floats and takes only the legacy yaw, with the other
            // two rotation arguments zero.
            return new Transform((float)positionLegacy.offset.x, (float)positionLegacy.offset.y, (float)positionLegacy.offset.z, 0, positionLegacy.getYaw(), 0);
        }
        return offset.toTransform();
    }

    @Override
    public void mutate(Mutation mutation, Object input) {
        // Each mutation kind targets a different stored part; kinds not listed here leave the
        // object unchanged.
        if (mutation == Mutation.TRANSFORM) {
            mutateTransform(offset, input);
        } else if (mutation == Mutation.TRAFFIC_LIGHTS_TO_YIELD_TO) {
            mutateList(input, Vector3i.class, trafficLightsToYieldTo, (o,n) -> o.mutate(Mutation.X_Y_Z_INT, n));
        } else if (mutation == Mutation.YIELD_NODE_POSITIONS) {
            mutateList(input, Vector3i.class, yieldNodes, (o, n) -> o.mutate(Mutation.X_Y_Z_INT, n));
        } else if (mutation == Mutation.OUTGOING_ROAD_SEGMENTS_POSITIONS) {
            // For outgoing segments only the second node position is rewritten, since this node is
            // their first node.
            mutateList(input, Vector3i.class, outgoingRoadSegments, (o,n) -> o.secondNodePos.mutate(Mutation.X_Y_Z_INT, n));
        } else if (mutation == Mutation.OUTGOING_ROAD_SEGMENTS_TRANSFORMS) {
            mutateList(input, Transform.class, outgoingRoadSegments, (o,n) -> mutateTransform(o.secondNodeOffset, n));
        }
    }

    @Override
    public <T> T getMutable(Mutation mutation, Class<T> clazz) {
        if (mutation == Mutation.TRANSFORM) {
            // Reads the offset field directly rather than getOffset, so legacy offset data is not
            // consulted; every other kind yields null.
            return (T)offset.toTransform();
        }
        return null;
    }
}
