/*
 * Handles a player's right-click according to the main-hand item and to whether the world is
 * client side. On the server, an inspector item stops the player's vehicle inspection, a
 * passing-lane item cycles a stored segment type while sneaking, and an empty hand while sneaking
 * detaches a clicked pole. On the client, an editor item with no face opens the editor selection
 * screen. Each branch returns once it acts, so one call does at most one of these.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.event.IWrapperPlayerInteractRightEvent;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.trafficsim.block.PoleBlock;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.item.ItemPassingLane;
import com.synotor.trafficsim.item.ItemVehicleInspector;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketVehicleInspector;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;

public class OnPlayerInteract implements IWrapperPlayerInteractRightEvent {

    @Override
    public void event(WrapperPlayer player, BlockPos clickedPos, WrapperDirection face) {
        WrapperItemStack mainHandItem = player.getMainHandItem();

        // A null stack ends handling on both sides.
        if (mainHandItem == null) return;

        if (!player.getWorld().isClientSide){
            if (mainHandItem.getItem() instanceof ItemVehicleInspector) {
                ServerPlayerData.get(player).getInspectionHandler().stopInspection(player);
                // The inspection is stopped on the server first, then the player is sent a packet
                // built with null.
                TSNetwork.sendTo(new PacketVehicleInspector(null), player);
                return;
            }
            if (mainHandItem.getItem() instanceof ItemPassingLane) {
                if (!player.isShiftKeyDown())
                    return;

                WrapperCompountNBT nbt = mainHandItem.getOrCreateTag();
                float segmentType = nbt.getFloat("segment_type");
                // Steps 0, 0.5, 1, then 1.5 exceeds 1 and wraps to 0, so the value cycles through
                // three states.
                segmentType += 0.5f;
                segmentType = segmentType > 1 ? 0 : segmentType;
                nbt.putDouble("segment_type", segmentType);
                mainHandItem.setTag(nbt);
                return;
            }

            WrapperItemStack itemInHand = player.getMainHandItem();
            // Only a pole responds to a sneaking empty hand; any other block does nothing.
            if (itemInHand.isEmpty() && player.isShiftKeyDown()) {
                WrapperBlockState clickedBlockState = player.getWorld().getBlockState(clickedPos);
                if (clickedBlockState.getBlock() instanceof PoleBlock) {
                    ((PoleBlock) clickedBlockState.getBlock()).detach(player, player.getWorld(), clickedPos, face);
                    return;
                }
                return;
            }
            return;
        }

        // Reached only on the client, since every server path returned above.
        if (mainHandItem.getItem() instanceof ItemEditor) {
            if (face == null) {
                ClientData.SCREEN_MANAGER.openEditorSelectionGui();
                return;
            }
        }
    }

}
