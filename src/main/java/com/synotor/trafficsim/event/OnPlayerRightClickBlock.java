/*
 * Handles main-hand right clicks on blocks on both sides. On the client, an empty hand first tries
 * to hit a controller switch within 3.0 reach; a hit cancels the event and sends the controller's
 * position and the display's identifier to the server. On the server, an empty-handed sneaking
 * click on a pole block detaches it at the clicked face. On the client with a non-null stack, the
 * placement helper's current previewable is handed to placePreview, which sends the placement to
 * the server.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.event.EventState;
import com.synotor.cmf.event.WrapperPlayerRightClickBlockEvent;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.block.PoleBlock;
import com.synotor.trafficsim.block.TSBlocks;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.PreviewPlacement;
import com.synotor.trafficsim.client.preview.Previewable;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketClickControllerSwitch;
import com.synotor.trafficsim.network.packets.PacketPlacePreview;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import javax.annotation.Nullable;

public class OnPlayerRightClickBlock implements WrapperPlayerRightClickBlockEvent {

	@Override
	public void event(WrapperPlayer player, BlockPos clickedPos, WrapperDirection face, EventState eventState, boolean isMainHand) {
		// Only the main-hand firing of the event is handled; off-hand clicks end here.
		if (!isMainHand)
			return;
		
		WrapperItemStack mainHandItem = player.getMainHandItem();
		
		if (player.getWorld().isClientSide && (mainHandItem == null || mainHandItem.isEmpty())) {
			Tuple2d<ControllerTileEntity, Display> clickedSwitch = ClientData.getClickedSwitch(3.0);
			
			if (clickedSwitch != null) {
				// Returning right after the switch packet means a switch click never also places a
				// preview below.
				eventState.setCancelled(true);
				TSNetwork.sendToServer(new PacketClickControllerSwitch(clickedSwitch.getFirst().getPosition(), clickedSwitch.getSecond().getIdentifier()));
				return;
			}
		}
		
		// A null stack ends both sides here, but an empty, non-null stack goes on.
		if (mainHandItem == null)
			return;

		if (!player.getWorld().isClientSide) {
			// The server side acts only with a face, an empty hand and the sneak key held.
			if (face == null || !mainHandItem.isEmpty() || !player.isShiftKeyDown())
				return;

			WrapperBlockState clickedBlockState = player.getWorld().getBlockState(clickedPos);

			if (!(clickedBlockState.getBlock() instanceof PoleBlock))
				return;

			((PoleBlock) clickedBlockState.getBlock()).detach(player, player.getWorld(), clickedPos, face);
		} else {
			Tuple2d<Previewable, TSDataObject> previewItem = ClientData.getPlacementHelper().getCurrentPreviewable();

			// A previewable without a block registry name has nothing to place, so nothing is
			// sent.
			if (previewItem != null && previewItem.getFirst().getPreviewBlockRegistryName() != null) {
				placePreview(previewItem.getFirst(), previewItem.getSecond(), player, clickedPos);
			}
		}
	}
	
	/**
	 * Sends one placement to the server, using the helper's current place location for the
	 * previewable's place state. For traffic nodes it may also ask for a link to the last placed
	 * node.
	 */
	private void placePreview(Previewable previewItem, @Nullable TSDataObject copyData, WrapperPlayer player, BlockPos clickedPos) {
		PreviewPlacement placePos = ClientData.getPlacementHelper().getCurrentPlaceLocation(previewItem.getPlaceState());
		
		if (placePos == null)
			return;

		BlockPos firstNode = null;
		
		if (previewItem.getPreviewBlockRegistryName().equals(TSBlocks.TRAFFIC_NODE.getRegistryName())) {
			firstNode = ClientData.getPlacementHelper().isAutoConnectToLastNode() ? ClientData.getPlacementHelper().getLastPlacedNode() : null;
			
			// 5625 is 75 squared, measured to the last node's centre; a node placed 80 blocks away
			// gives 6400 > 5625, so no link is requested.
			if (firstNode != null && placePos.blockPos.distSqr(firstNode.getX() + 0.5, firstNode.getY() + 0.5, firstNode.getZ() + 0.5, true) > 5625.0) {
				firstNode = null;
			}
		}

		// A null firstNode means the server is not asked to connect the new block to a previous
		// node.
		TSNetwork.sendToServer(new PacketPlacePreview(previewItem.getPreviewBlockRegistryName(), placePos.blockPos, placePos.blockRotation, placePos.offset, player.isShiftKeyDown(), firstNode, placePos.isCopyToolReplace));

		// Recorded only for traffic nodes, so the next auto-connect always
		// refers to the most recent node position sent.
		if (previewItem.getPreviewBlockRegistryName().equals(TSBlocks.TRAFFIC_NODE.getRegistryName()))
			ClientData.getPlacementHelper().setLastPlacedNode(new BlockPos(placePos.blockPos));
	}
}
