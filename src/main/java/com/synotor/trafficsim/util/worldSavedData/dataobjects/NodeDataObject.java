/*
 * Snapshot of a pathing Node. It holds the block position, a transform offset, manual and
 * generated speed limits, the nodes and traffic lights to yield to, road segments split into
 * outgoing and inbound, a pathing ban matcher and a name. It is saved as a file named by the
 * packed block position, inside a chunk-based subfolder of the nodes folder. encode and decode use
 * one fixed order, and the generated speed limit is sent behind a presence flag. When the combined
 * "position" JSON value is present, it wins over "pos" and "offset" in getPosition and getOffset.
 * The block position is cached and is the only thing equals and hashCode compare.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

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
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class NodeDataObject implements TSDataFileObject {

	/**
	 * When this is set, getPosition and getOffset read from it and ignore position and offset.
	 */
	@JsonValue(name = "position", readOnly = true)
	public DirectionalPositionOffsetableDataObject positionLegacy;

	@JsonValue(name = "pos")
	public Vector3iDataObject position;

	@JsonValue(name = "offset")
	public TransformDataObject offset;

	@JsonValue(name = "speed limit kmh")
	public double speedLimitKMH;

	@JsonValue(name = "yield_nodes")
	public List<YieldNodeDataObject> yieldNodes = new ArrayList<>();

	@JsonValue(name = "traffic lights")
	public List<Vector3iDataObject> trafficLightsToYieldTo = new ArrayList<>();

	@JsonValue(name = "road segments")
	public List<RoadSegmentDataObject> outgoingRoadSegments = new ArrayList<>();

	/**
	 * Unlike the outgoing list, this list has no JSON name. It is still sent through encode and
	 * decode.
	 */
	public List<RoadSegmentDataObject> inboundRoadSegments = new ArrayList<>();

	@JsonValue(name = "pathing_ban_matcher")
	public TSMatcherDataObject pathingBanMatcher;

	@JsonValue(name = "name")
	public String name;

	/**
	 * This field has no JSON name. encode sends it only when it is non-null, marked by a flag.
	 */
	public SpeedLimitContainer generatedSpeedLimitKMH;
	
	/**
	 * Computed once from getPosition and then reused. It does not follow later changes to
	 * position.
	 */
	private BlockPos blockPos;

	public NodeDataObject() {

	}

	public NodeDataObject(Node node) {
		this.position = new Vector3iDataObject(node);
		this.offset = new TransformDataObject(node.getOffset());
		this.speedLimitKMH = node.getSpeedLimitKMH();
		this.generatedSpeedLimitKMH = node.getGeneratedSpeedLimitKMH();

		for (YieldNode yieldNode : node.getNodesToYieldTo()) {
			this.yieldNodes.add(new YieldNodeDataObject(yieldNode));
		}

		for (BlockPos pos : node.getTrafficLightsToYieldTo()) {
			this.trafficLightsToYieldTo.add(new Vector3iDataObject(pos));
		}

		for (RoadSegment roadSegment : node.getAdjacentRoadSegments()) {
			// A segment whose first node equals this node counts as outgoing. Every other adjacent
			// segment counts as inbound.
			if (!roadSegment.getFirstNode().equals(node)) {
				this.inboundRoadSegments.add(new RoadSegmentDataObject(roadSegment));
			} else {
				this.outgoingRoadSegments.add(new RoadSegmentDataObject(roadSegment));
			}
		}

		this.pathingBanMatcher = new TSMatcherDataObject(node.getPathingBanMatcher());

		this.name = node.getName();
	}

	public NodeDataObject(DataCoder dataIn) throws IOException {
		this.decode(dataIn);
	}

	@Override
	public boolean isSavedInDimension() {
		return TSSaveData.NODES_FOLDER.getSecond();
	}

	@Override
	public String getIdentifier() {
		// The identifier is "NODE_" followed by the packed long of the block position. getFileName
		// uses the same long without the prefix.
		return "NODE_" + this.blockPos().asLong();
	}

	@Override
	public String getFolderName() {
		// Nodes are grouped into subfolders that TSSaveData names from the block X and Z, below
		// the nodes folder.
		return TSSaveData.NODES_FOLDER.getFirst() + File.separator + TSSaveData.getSaveChunkFolderName(this.blockPos().getX(), this.blockPos().getZ());
	}

	@Override
	public String getFileName() {
		return "" + this.blockPos().asLong();
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		this.position.encode(dataOut);
		this.offset.encode(dataOut);

		dataOut.writeDouble(this.speedLimitKMH);

		// The flag tells decode whether an owner position and a speed follow.
		dataOut.writeBoolean(this.generatedSpeedLimitKMH != null);
		if (this.generatedSpeedLimitKMH != null) {
			TSNetwork.writeVector3i(this.generatedSpeedLimitKMH.getOwner(), dataOut);
			dataOut.writeDouble(this.generatedSpeedLimitKMH.getSpeedLimitKMH());
		}

		// The matcher is encoded unconditionally, so it must be non-null. The same holds for
		// position and offset above.
		this.pathingBanMatcher.encode(dataOut);

		dataOut.writeInt(this.yieldNodes.size());

		for (YieldNodeDataObject yieldNodeData : this.yieldNodes) {
			yieldNodeData.encode(dataOut);
		}

		dataOut.writeInt(this.trafficLightsToYieldTo.size());

		for (Vector3iDataObject pos : this.trafficLightsToYieldTo) {
			pos.encode(dataOut);
		}

		// The outgoing segments come before the inbound ones. decode fills the lists in this same
		// order.
		dataOut.writeInt(this.outgoingRoadSegments.size());

		for (RoadSegmentDataObject roadSegment : this.outgoingRoadSegments) {
			roadSegment.encode(dataOut);
		}

		dataOut.writeInt(this.inboundRoadSegments.size());

		for (RoadSegmentDataObject roadSegment : this.inboundRoadSegments) {
			roadSegment.encode(dataOut);
		}

		// The name is the last field, so encode and decode must agree on every field before it.
		dataOut.writeUTF(this.name);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		this.position = new Vector3iDataObject(dataIn);
		this.offset = new TransformDataObject(dataIn);

		this.speedLimitKMH = dataIn.readDouble();

		// With a false flag, the field keeps its previous value, which is null on a newly built
		// instance.
		if (dataIn.readBoolean()) {
			// Java evaluates constructor arguments left to right, so the owner vector is read
			// before the speed, matching encode.
			this.generatedSpeedLimitKMH = new SpeedLimitContainer(TSNetwork.readVector3i(dataIn), dataIn.readDouble());
		}

		this.pathingBanMatcher = new TSMatcherDataObject(dataIn);

		// Each list is replaced by a new one, so decoding into a used instance does not keep old
		// entries.
		this.yieldNodes = new ArrayList<>();
		int numberNodesToYieldTo = dataIn.readInt();
		for (int i = 0; i < numberNodesToYieldTo; i++) {
			this.yieldNodes.add(new YieldNodeDataObject(dataIn));
		}

		this.trafficLightsToYieldTo = new ArrayList<>();
		int numberTrafficLightsToYieldTo = dataIn.readInt();
		for (int i = 0; i < numberTrafficLightsToYieldTo; i++) {
			this.trafficLightsToYieldTo.add(new Vector3iDataObject(dataIn));
		}

		this.outgoingRoadSegments = new ArrayList<>();

		int numberOutgoingRoadSegments = dataIn.readInt();

		for (int i = 0; i < numberOutgoingRoadSegments; i++) {
			this.outgoingRoadSegments.add(new RoadSegmentDataObject(dataIn));
		}

		this.inboundRoadSegments = new ArrayList<>();

		int numberInboundRoadSegments = dataIn.readInt();

		for (int i = 0; i < numberInboundRoadSegments; i++) {
			this.inboundRoadSegments.add(new RoadSegmentDataObject(dataIn));
		}

		this.name = dataIn.readUTF();
	}

	public BlockPos blockPos() {
		// equals and hashCode rely on this cached value, so editing position after the first call
		// leaves them using the old block.
		if(this.blockPos != null)
		{
			return this.blockPos;
		}
		
		this.blockPos = new BlockPos(this.getPosition());
		return this.blockPos;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof NodeDataObject))
			return false;

		// Equality compares only block positions, so two nodes at one block are equal even if
		// their other fields differ.
		return this.blockPos().equals(((NodeDataObject) obj).blockPos());
	}

	@Override
	public int hashCode() {
		return this.blockPos().hashCode();
	}

	public Vector3i getPosition() {
		if (this.positionLegacy != null) {
			return new Vector3i(this.positionLegacy.position.x, this.positionLegacy.position.y, this.positionLegacy.position.z);
		}

		// Without the combined legacy value, position must be set, or this call fails on null.
		return this.position.toVector3i();
	}

	public Transform getOffset() {
		if (this.positionLegacy != null) {
			// The legacy x, y and z offsets are cast to float and the legacy yaw goes in the fifth
			// argument. The fourth and sixth arguments are zero.
			return new Transform((float) positionLegacy.offset.x, (float) positionLegacy.offset.y, (float) positionLegacy.offset.z, 0f,
					this.positionLegacy.getYaw(), 0f);
		}

		return this.offset.toTransform();
	}

}
