/*
 * Defines an invisible node block whose position keys a node in the traffic simulation, with a
 * tile entity and copy and paste support. Breaking the block or an explosion removes that node. A
 * player breaking it while sneaking also joins every segment that led into the node to every
 * segment that left it, skipping pairs that would loop back to their start. Copying packs the node
 * into a data object. Pasting creates or reuses the node at the target position, applies the
 * copied data and offset, and records it in save data and the update queue.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.shapes.WrapperVoxelShape;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.item.RendersNodes;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Function;

import javax.annotation.Nullable;

@RendersNodes
public class TrafficNodeBlock extends WrapperBlock implements CopyableBlock {
	
	/**
	 * Maps one of 16 rotation steps to a yaw in degrees, 22.5 per step starting at -180: rotation
	 * 0 gives -180, rotation 8 gives 0 and rotation 15 gives 157.5.
	 */
	public static float blockRotationToYaw(int rotation) {
		return (rotation * 22.5F) - 180.0f;
	}

	public TrafficNodeBlock() {
		super(null);
		
		setDefaultRotation(0);
	}
	
	@Override
	public boolean hasTileEntity(WrapperBlockState state) {
		return true;
	}
	
	@Nullable
	@Override
	public WrapperTileEntity createTileEntity() {
		return new NodeTileEntity();
	}
	
	@Override
	public void onBlockBreak(WrapperWorld world, BlockPos blockPos, WrapperBlockState blockState, WrapperPlayer player) {
		if (world.isClientSide) return;
		
		TrafficSimulation ts = TrafficSimulation.get(world);
		
		// Adjacent segments are copied into a separate list before onNodeBreak runs, so the
		// bridging below works from the connections as they were before the node was removed.
		ArrayList<RoadSegment> adjacentRoadsegments = new ArrayList<>();
		Node node = ts.getData().getAllNodes().get(blockPos);
		if (node != null) adjacentRoadsegments.addAll(node.getAdjacentRoadSegments());
		
		onNodeBreak(world, blockPos);
		// Without sneaking the break only removes the node, and no replacement connections are
		// made.
		if (!player.isShiftKeyDown()) return;
		
		ArrayList<RoadSegment> outgoingSegments = new ArrayList<>();
		ArrayList<RoadSegment> inboundSegments = new ArrayList<>();
		
		// A segment whose first node is the broken node leaves it; every other adjacent segment is
		// treated as arriving at it.
		for (RoadSegment adj : adjacentRoadsegments) {
			if (adj.getFirstNode().equals(node)) outgoingSegments.add(adj);
			else inboundSegments.add(adj);
		}
		
		int numberNewSegments = 0;
		
		// Every inbound segment is joined to every outgoing one, unless both ends would be the same
		// node. For example, 2 inbound and 3 outgoing give up to 6 new segments.
		for (RoadSegment roadSegmentOut : outgoingSegments) {
			for (RoadSegment roadSegmentIn : inboundSegments) {
				if (roadSegmentIn.getFirstNode().equals(roadSegmentOut.getSecondNode())) continue;
				// The new segment runs from the inbound segment's start to the outgoing segment's
				// end, with properties derived from both.
				RoadSegment newRoadsegment = RoadSegment.createDynamically(roadSegmentIn.getFirstNode(), roadSegmentOut.getSecondNode(), RoadSegment.roadSegmentPropertiesFrom(roadSegmentIn, roadSegmentOut));
				ts.createRoadSegment(newRoadsegment);
				numberNewSegments++;
			}
		}
		
		// The message is sent only when both directions had segments, and it can still report 0
		// when every pair was skipped as a loop, such as a node sitting between segments A to N
		// and N to A.
		if (outgoingSegments.isEmpty() || inboundSegments.isEmpty()) return;
		
		player.sendMessage("Created " + numberNewSegments + " new " + (numberNewSegments == 1 ? "connection" : "connections") + ".");
		
	}
	
	@Override
	public void onExplode(WrapperWorld world, BlockPos pos) {
		// An explosion has no player, so it only removes the node and never builds bridging
		// segments.
		onNodeBreak(world, pos);
	}
	
	protected void onNodeBreak(WrapperWorld world, BlockPos blockPos) {
		if (world.isClientSide) return;
		
		TrafficSimulation ts = TrafficSimulation.get(world);
		
		Node node = ts.getData().getAllNodes().get(blockPos);
		if (node != null) ts.removeNode(node);
	}

	@Override
	public WrapperVoxelShape getShape(WrapperBlockState blockState, BlockPos pos) {
		// When nodes are not being rendered the block gets a full-width slab one unit high instead
		// of its normal shape.
		return ClientData.shouldNodesRender()
				? super.getShape(blockState, pos)
				: WrapperVoxelShape.box(0, 0, 0, 16, 1, 16);
	}

	@Override
	public Float getShadeBrightness() {
		return 1f;
	}

	@Override
	public Boolean propagatesSkylightDown() {
		return true;
	}

	@Override
	public boolean isInvisible() {
		return true;
	}

	@Override
	public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
		return getDefaultBlockState().setRotation(getBlockRotationFrom(context.rotation));
	}

	@Override
	public TSDataObject createCopyData(TrafficSimulation ts, WrapperBlockState blockState, BlockPos blockPos) {
		Node node = ts.getData().getAllNodes().get(blockPos);
		// Returns null when no simulation node exists at this position, so there is nothing to
		// copy.
		if (node == null) return null;
		return new NodeDataObject(node);
	}

	@Override
	public TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException {
		return new NodeDataObject(coder);
	}

	@Override
	public boolean applyCopyData(TSDataObject data, TrafficSimulation ts, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier) {
		
		// Pasting onto a position with no node creates one there with an all-zero transform; an
		// existing node is reused and overwritten.
		Node node = ts.computeNodeIfAbsent(blockPos, () ->
				new Node(blockPos.getX(), blockPos.getY(), blockPos.getZ(), new Transform(0, 0, 0, 0, 0, 0)));
		
		NodeDataObject nodeData = (NodeDataObject) data;
		node.writeCopyRelevantData(nodeData);
		
		// The offset is replaced by the modifier's result for the node's current offset, after the
		// copied data has been written.
		node.setOffset(offsetModifier.apply(node.getOffset()));
		
		// A fresh data object built from the updated node is added to the save data, which is
		// marked dirty, and then the node is queued for a simulation update.
		ts.getSaveData().addData(new NodeDataObject(node));
		ts.getSaveData().setDirty();
		
		ts.addToUpdateQueue(node);
		
		// Always reports success; the cast above expects the data to be a NodeDataObject.
		return true;
	}
	
	@Override
	public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
		ClientData.getPlacementHelper().tryRenderNodePreview(renderer, copyData);
	}

	@Override
	public PlaceState getPlaceState() {
		return ClientData.getPlacementHelper().createNodePlaceState();
	}

	@Override
	public @Nullable String getPreviewBlockRegistryName() {
		return getRegistryName();
	}

}
