/*
 * A connector item that links a traffic light block to a traffic node block, other than a merging
 * node, as a yield light. On connect it takes the first and last positions and ignores a pair of
 * identical blocks. It then toggles the light's position in the node's yield list, stores the node
 * in save data, queues it for update and sends a block update.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.block.MergingNodeBlock;
import com.synotor.trafficsim.block.TrafficLightBlock;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;

import java.util.ArrayList;

@RendersNodes
public class ItemTrafficLightConnector extends ItemPosConnector {

	@Override
	public boolean onConnectPositions(TrafficSimulation simulation, ArrayList<BlockPos> positions, WrapperPlayer player,
			WrapperItemStack itemStack) {
		BlockPos firstPosition = positions.get(0);
		BlockPos secondPosition = positions.get(positions.size() - 1);
		// A pair of the same block gives no light and node to link, so nothing changes.
		if (simulation.getWorld().getBlockState(firstPosition).getBlock().is(simulation.getWorld().getBlockState(secondPosition).getBlock()))
			return true;
		WrapperTileEntity tileEntity1 = simulation.getWorld().getBlockEntity(firstPosition);
		WrapperTileEntity tileEntity2 = simulation.getWorld().getBlockEntity(secondPosition);
		// Each role takes the first end's tile entity if it has the matching type, and otherwise
		// the last end's.
		TrafficLightTileEntity trafficLightTileEntity = (TrafficLightTileEntity)(
				tileEntity1 instanceof TrafficLightTileEntity ? tileEntity1 : tileEntity2);
		NodeTileEntity nodeTileEntity = (NodeTileEntity)(
				tileEntity1 instanceof NodeTileEntity ? tileEntity1 : tileEntity2);
		
		Node node = simulation.getData().getAllNodes().get(nodeTileEntity.getPosition());
		// A node tile entity with no simulation node at its position is left unchanged.
		if (node == null)
			return true;
		// This toggles the link: an existing yield light is removed, otherwise it is added.
		if (!node.removeYieldTrafficLight(trafficLightTileEntity.getPosition()))
			node.addYieldTrafficLight(trafficLightTileEntity.getPosition());
		// The tile entity holds no yield lights of its own: the node is saved and queued, as ItemEditor does.
		simulation.getSaveData().addData(new NodeDataObject(node));
		simulation.getSaveData().setDirty();
		simulation.addToUpdateQueue(node);
		simulation.getWorld().sendBlockUpdated(nodeTileEntity.getPosition(),
				nodeTileEntity.getBlockState(), nodeTileEntity.getBlockState(), 2);
		return true;
	}
	
	@Override
	public boolean isValidClick(WrapperItemUseContext context, boolean firstClick) {
		WrapperBlock block = context.world.getBlockState(context.position).getBlock();
		// Merging nodes are rejected, so yield lights attach only to other traffic nodes.
		return (block instanceof TrafficNodeBlock && !(block instanceof MergingNodeBlock))
				|| block instanceof TrafficLightBlock;
	}

}
