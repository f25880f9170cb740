/*
 * Road-building item that links two traffic node blocks with a road segment in the simulation.
 * When the base connector reports the chosen positions, onConnectPositions takes the first and
 * last ones. It reads lane properties stored as bytes in the item's NBT and passes them to
 * tryCreateRoadSegment, which creates or reuses a Node for each end and registers the segment.
 * getInOutRoadSegments supplies neighbouring segments when properties are derived dynamically, and
 * the same NBT properties feed the hover text.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.Previewable;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.RoadSegmentProperties;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadSegmentPropertiesDataObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

@RendersNodes
public class ItemRoadSegment extends ItemPosConnector implements Previewable {

	/**
	 * NBT key whose byte array holds a serialized RoadSegmentPropertiesDataObject, read back by
	 * getRoadSegmentPropertiesFromItemStack.
	 */
	public static final String TAG_ROAD_PROPERTIES = "road_properties";
	
	@Override
	public boolean onConnectPositions(TrafficSimulation simulation, ArrayList<BlockPos> blockPoses, WrapperPlayer player,
			WrapperItemStack itemStack) {
		
		// Only the first and last clicked positions are used, so intermediate entries are ignored,
		// a single-entry list joins a position to itself, and an empty list throws. The properties
		// read here are never null, so the dynamic branch of tryCreateRoadSegment is not taken
		// from this path.
		tryCreateRoadSegment(player, simulation, blockPoses.get(0), blockPoses.get(blockPoses.size() - 1),
				getRoadSegmentPropertiesFromItemStack(itemStack));
		// Reports true whatever tryCreateRoadSegment returned.
		return true;
	}
	
	/**
	 * @param player - Player involved in creating road segment
	 * @param simulation - Traffic simulation
	 * @param firstNodePos - Starting node block position
	 * @param secondNodePos - Ending node block position
	 * @param properties - Road segment properties or null if the vehicle spawn & node yield configurations should be dynamically generated
	 * @return Whether the road segment could successfully be created
	 */
	public static boolean tryCreateRoadSegment(WrapperPlayer player, TrafficSimulation simulation, BlockPos firstNodePos,
			BlockPos secondNodePos, @Nullable RoadSegmentProperties properties) {
		
		WrapperBlockState firstBlockState = simulation.getWorld().getBlockState(firstNodePos);
		WrapperBlockState lastBlockState = simulation.getWorld().getBlockState(secondNodePos);
		// Both positions must hold a TrafficNodeBlock; otherwise nothing is created, including the
		// Node objects below.
		if (!(firstBlockState.getBlock() instanceof TrafficNodeBlock) ||
				!(lastBlockState.getBlock() instanceof TrafficNodeBlock))
			return false;
		
		// An existing Node at the position is reused. A new one gets the block coordinates and a
		// Transform whose only nonzero component comes from blockRotationToYaw applied to the
		// block's rotation.
		Node firstNode = simulation.computeNodeIfAbsent(firstNodePos, () -> {
			return new Node(firstNodePos.getX(), firstNodePos.getY(), firstNodePos.getZ(),
					new Transform(0, 0, 0, 0,
					TrafficNodeBlock.blockRotationToYaw(firstBlockState.getRotation()), 0));
		});
		Node lastNode = simulation.computeNodeIfAbsent(secondNodePos, () -> {
			return new Node(secondNodePos.getX(), secondNodePos.getY(), secondNodePos.getZ(),
					new Transform(0, 0, 0, 0,
					TrafficNodeBlock.blockRotationToYaw(lastBlockState.getRotation()), 0));
		});
		
		if (properties == null) {
			// adj[0] is a segment entering the first node and adj[1] one leaving the last node,
			// and either may be null, so the new segment's properties are derived from at most one
			// neighbour.
			RoadSegment[] adj = getInOutRoadSegments(firstNode, lastNode);
			simulation.createRoadSegment(RoadSegment.createDynamically(firstNode, lastNode,
					RoadSegment.roadSegmentPropertiesFrom(adj[0], adj[1])));
		} else
			simulation.createRoadSegment(RoadSegment.create(firstNode, lastNode, properties));
		
		return true;
	}
	
	/**
	 * @param node - Node to get adjacency from
	 * @param optNode - Optional node to get adjacency from
	 * @return RoadSegment[] - 0: first incoming road segment (can be null)
	 *  					   1: first outgoing road segment (can be null)
	 */
	public static RoadSegment[] getInOutRoadSegments(Node node, @Nullable Node optNode) {
		
		RoadSegment firstIncomingRoadSegment = null;
		RoadSegment firstOutgoingRoadSegment = null;
		// A segment counts as incoming when its first node differs from this node; the first such
		// segment in adjacency order is taken.
		for (RoadSegment adj : node.getAdjacentRoadSegments()) {
			
			if (!adj.getFirstNode().equals(node)) {
				
				firstIncomingRoadSegment = adj;
				break;
			}
		}
		// The outgoing search runs only when no incoming segment was found, so at most one array
		// entry is non-null. Example: if node A has segment B→A, the result is {B→A, null} even
		// when optNode has outgoing segments.
		if (firstIncomingRoadSegment == null && optNode != null) {
			
			for (RoadSegment adj : optNode.getAdjacentRoadSegments()) {
				
				if (!adj.getFirstNode().equals(optNode))
					continue;
				
				firstOutgoingRoadSegment = adj;
				break;
			}
		}
		return new RoadSegment[] { firstIncomingRoadSegment, firstOutgoingRoadSegment };
	}
	
	public static RoadSegmentProperties getRoadSegmentPropertiesFromItemStack(WrapperItemStack itemStack) {
		
		// Defaults are returned when the tag or key is missing, or when reading the bytes throws
		// an IOException, so the result is never null.
		RoadSegmentProperties data = new RoadSegmentProperties();
		WrapperCompountNBT nbt = itemStack.getTag();
		if (nbt != null && nbt.contains(TAG_ROAD_PROPERTIES)) {
			
			try {
				ByteArrayInputStream byteInputStream = new ByteArrayInputStream(nbt.getByteArray(TAG_ROAD_PROPERTIES));
		        DataInputStream inputStream = new DataInputStream(byteInputStream);
		        data = new RoadSegmentPropertiesDataObject(new DataStreamCoder(inputStream, null)).toRoadSegmentProperties();
			} catch (IOException e) {}
		}
		return data;
	}

	@Override
	public List<String> getHoverText(WrapperItemStack itemStack) {
		
		List<String> lore = new ArrayList<String>();
		lore.add("How to use:");
		lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text(
				"Shift + Right-Click to edit the road properties.").toMCString());
		lore.add(" ");
		
		RoadSegmentProperties properties = getRoadSegmentPropertiesFromItemStack(itemStack);
		lore.add(TextBuilder.of(TextColor.WHITE).text("Lane width: ").color(TextColor.GREEN)
				.text("" + properties.getLaneWidth()).toMCString());
		lore.add(TextBuilder.of(TextColor.WHITE).text("Number lanes: ").color(TextColor.GREEN)
				.text("" + properties.getNumberLanes()).toMCString());
		// Any negative capacity is shown as the text -1 (Infinite); a capacity of -5, for example,
		// displays the same way.
		lore.add(TextBuilder.of(TextColor.WHITE).text("Capacity: ").color(TextColor.GREEN)
				.text("" + (properties.getCapacity() < 0 ? "-1 (Infinite)" : properties.getCapacity())).toMCString());
		lore.add(TextBuilder.of(TextColor.WHITE).text("Vehicle spawning: ").color(
				properties.canSpawnVehiclesDynamically() ? TextColor.GREEN : TextColor.RED)
				.text("" + properties.canSpawnVehiclesDynamically()).toMCString());
		lore.add(" ");
		
		// The base connector's hover lines follow the road-specific ones.
		lore.addAll(super.getHoverText(itemStack));
		return lore;
	}

	@Override
	public boolean isValidClick(WrapperItemUseContext context, boolean firstClick) {
		
		return super.isValidClick(context, firstClick);
	}

	@Override
	public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
		// copyData is ignored; the preview comes from the client placement helper.
		ClientData.getPlacementHelper().tryRenderRoadSegmentConnectorPreview(renderer);
	}
}
