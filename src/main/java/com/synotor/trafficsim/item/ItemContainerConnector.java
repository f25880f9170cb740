/*
 * A connector item that links a container block to a destination block. Clicks are accepted only
 * on those two kinds. On connect the first and last positions are compared: two of the same kind
 * do nothing, while a mixed pair toggles a CONTAINER connection on the destination's tile entity
 * and then sends a block update for it.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.block.DestinationBlock;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.nodes.ConnectionType;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.tileentity.DestinationTileEntity;

import java.util.ArrayList;

@RendersNodes
public class ItemContainerConnector extends ItemPosConnector {

	@Override
	public boolean onConnectPositions(TrafficSimulation simulation,
			ArrayList<BlockPos> positions, WrapperPlayer player, WrapperItemStack itemStack) {
		BlockPos firstPosition = positions.get(0);
		BlockPos secondPosition = positions.get(positions.size() - 1);
		WrapperBlock block1 = simulation.getWorld().getBlockState(firstPosition).getBlock();
		WrapperBlock block2 = simulation.getWorld().getBlockState(secondPosition).getBlock();
		
		// Because isValidClick admits only these two kinds, ignoring same-kind pairs leaves one
		// container and one destination for the casts below.
		if (block1.isContainerBlock() && block2.isContainerBlock())
			return true;
		if (block1 instanceof DestinationBlock && block2 instanceof DestinationBlock)
			return true;
		
		// The container is whichever end is a container block, and the destination tile entity is
		// read from the end holding the DestinationBlock.
		BlockPos containerBlockPos = block1.isContainerBlock() ? firstPosition : secondPosition;
		DestinationTileEntity nodeTileEntity =
				(DestinationTileEntity)(block1 instanceof DestinationBlock ?
				simulation.getWorld().getBlockEntity(firstPosition) : simulation.getWorld().getBlockEntity(secondPosition));
		
		Node node = simulation.getData().getAllNodes().get(nodeTileEntity.getPosition());
		// A destination with no simulation node at its position is left unchanged.
		if (node == null)
			return true;
		// This toggles the link: an existing connection is removed, otherwise one is added. The
		// tile entity holds the destination's connections.
		if (!nodeTileEntity.removeConnection(containerBlockPos, ConnectionType.CONTAINER)) {
			nodeTileEntity.addConnection(containerBlockPos, ConnectionType.CONTAINER);
		}
		simulation.getWorld().sendBlockUpdated(nodeTileEntity.getPosition(),
				nodeTileEntity.getBlockState(), nodeTileEntity.getBlockState(), 2);
		return true;
	}
	
	@Override
	public boolean isValidClick(WrapperItemUseContext context, boolean firstClick) {
		WrapperBlock block = context.world.getBlockState(context.position).getBlock();
		return block.isContainerBlock() || block instanceof DestinationBlock;
	}

}
