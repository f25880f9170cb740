/*
 * Connector item that toggles a yield relation between two existing simulation nodes.
 * onConnectPositions looks up the first and last chosen positions and adds or removes a yield
 * entry depending on which node already yields. It then persists and queues the changed node, and
 * the YieldData it adds comes from the item's NBT. Clicks count only on traffic node blocks.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;

import java.util.ArrayList;
import java.util.List;

@RendersNodes
public class ItemYieldConnector extends ItemPosConnector {
	
	public static final String TAG_YIELD_DATA = "yield_data";

	@Override
	public boolean onConnectPositions(TrafficSimulation simulation, ArrayList<BlockPos> blockPoses, WrapperPlayer player,
			WrapperItemStack itemStack) {
		
		BlockPos firstNode = blockPoses.get(0);
		BlockPos lastNode = blockPoses.get(blockPoses.size() - 1);
		
		Node nodeSimulationFirst = simulation.getData().getAllNodes().get(firstNode);
		Node nodeSimulationLast = simulation.getData().getAllNodes().get(lastNode);
		// Positions without a simulation node end the action with no change; unlike road creation,
		// no nodes are created here.
		if (nodeSimulationFirst == null || nodeSimulationLast == null)
			return true;
		
		// Add or remove node from yield list based on configuration of current selected yield node
		YieldData yieldData = getYieldDataFromItemStack(itemStack);
		boolean firstMustYield = nodeSimulationFirst.mustYieldTo(lastNode);
		boolean lastMustYield = nodeSimulationLast.mustYieldTo(firstNode);
		boolean changesMade = false;
		Node nodeToUpdate = nodeSimulationFirst;
		
		// Example with first A and last B: if neither yields, A gains B with the item's YieldData,
		// and clicking A then B again removes that entry. If only B yields to A, B's entry is
		// removed. When both yield, only A's entry is removed.
		if (!firstMustYield && !lastMustYield)
			changesMade = nodeSimulationFirst.addYieldNode(lastNode, yieldData);
		else if (firstMustYield)
			changesMade = nodeSimulationFirst.removeYieldNode(lastNode);
		else {
			changesMade = nodeSimulationLast.removeYieldNode(firstNode);
			nodeToUpdate = nodeSimulationLast;
		}
		
		// Update nodes
		if (changesMade) {
			simulation.getSaveData().addData(new NodeDataObject(nodeToUpdate));
			simulation.getSaveData().setDirty();
			simulation.addToUpdateQueue(nodeToUpdate);
		}
		return true;
	}
	
	public static YieldData getYieldDataFromItemStack(WrapperItemStack itemStack) {
		
		YieldData data;
		WrapperCompountNBT nbt = itemStack.getTag();
		
		// A missing tag or key gives a default YieldData instead of reading the compound.
		if (nbt == null || !nbt.contains(TAG_YIELD_DATA))
			data = new YieldData();
		else
			data = YieldData.fromNBT(nbt.getCompound(TAG_YIELD_DATA));
		return data;
	}

	@Override
	public List<String> getHoverText(WrapperItemStack itemStack) {
		
		List<String> lore = new ArrayList<String>();
		lore.add("How to use:");
		lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text(
				"Shift + Right-Click to select and edit the yield type.").toMCString());
		lore.add(" ");
		
		lore.addAll(super.getHoverText(itemStack));
		return lore;
	}
	
	@Override
	public boolean isValidClick(WrapperItemUseContext context, boolean firstClick) {
		
		WrapperBlock block = context.world.getBlockState(context.position).getBlock();
		// Both first and later clicks must target a TrafficNodeBlock; firstClick is not consulted.
		return block instanceof TrafficNodeBlock;
	}
}
