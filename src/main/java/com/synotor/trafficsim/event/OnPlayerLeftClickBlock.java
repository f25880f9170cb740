/*
 * Handles a player left-clicking a block with one of the mod's tools. Breaking rules are checked
 * first for any main-hand item. Then, on the server and for the main hand only, the held tool's
 * NBT is edited. The road painter drops its last paint location or all of them, the road builder
 * forgets its selected block, the copy tool copies the clicked block, and the position connector
 * drops its last clicked position or all of them.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.event.EventState;
import com.synotor.cmf.event.WrapperPlayerLeftClickBlockEvent;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemCopyTool;
import com.synotor.trafficsim.item.ItemInspector;
import com.synotor.trafficsim.item.ItemPosConnector;
import com.synotor.trafficsim.item.ItemRoadBuilder;
import com.synotor.trafficsim.item.ItemRoadPainter;
import com.synotor.trafficsim.item.ItemWrench;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.simulation.roads.RoadBuilderInfo;
import com.synotor.trafficsim.simulation.roads.paint.RoadPainterInfo;

public class OnPlayerLeftClickBlock implements WrapperPlayerLeftClickBlockEvent {
    @Override
    public void event(WrapperPlayer player, BlockPos clickedPos, WrapperDirection face, boolean isMainHand, EventState eventState) {
        WrapperItemStack mainHandItem = player.getMainHandItem();
        if (mainHandItem == null) return;
        this.checkBlockBreaking(player, clickedPos, mainHandItem, eventState);

        // Returns only after the breaking check, so a click with a null face still has the
        // breaking rules applied.
        if (face == null) return;
        if (!player.getWorld().isClientSide && isMainHand) {
            if (mainHandItem.getItem() instanceof ItemRoadPainter) {
                RoadPainterInfo painterInfo = null;
                if (mainHandItem.getTag() != null && mainHandItem.getTag().contains("painter_info")) {
                    painterInfo = RoadPainterInfo.fromNBT(mainHandItem.getTag().getCompound("painter_info"));
                }

                if (painterInfo != null) {
                    // Shift or fewer than two locations clears the whole list; otherwise only the
                    // last location is removed.
                    if (player.isShiftKeyDown() || painterInfo.roadPaint.getPaintLocations().size() < 2) {
                        painterInfo.roadPaint.getPaintLocations().clear();
                    } else {
                        painterInfo.roadPaint.getPaintLocations().remove(painterInfo.roadPaint.getPaintLocations().size() - 1);
                    }

                    // The edit is kept only by writing the info back into the item tag.
                    mainHandItem.getTag().put("painter_info", painterInfo.createNBT());
                }
            } else if (mainHandItem.getItem() instanceof ItemRoadBuilder) {
                RoadBuilderInfo roadBuilderInfo = null;
                if (mainHandItem.getTag() != null && mainHandItem.getTag().contains("road_builder_info")) {
                    roadBuilderInfo = RoadBuilderInfo.fromNBT(mainHandItem.getTag().getCompound("road_builder_info"));
                }

                if (roadBuilderInfo != null) {
                    roadBuilderInfo.setSelectedBlock(null);
                    mainHandItem.getTag().put("road_builder_info", roadBuilderInfo.createNBT());
                }
            } else if (mainHandItem.getItem() instanceof ItemCopyTool) {
                ItemCopyTool copyTool = (ItemCopyTool) mainHandItem.getItem();
                WrapperBlockState blockState = player.getWorld().getBlockState(clickedPos);

                // getOrCreateTag gives a copy tool that has no tag yet somewhere to store the
                // copied block.
                boolean success = copyTool.tryCopyBlock(TrafficSimulation.get(player.getWorld()), mainHandItem.getOrCreateTag(), blockState, clickedPos);
                if (success) {
                    player.playSoundWorld(MCSound.PLAYER_LEVEL_UP, 1.0f, 1.0f);
                } else {
                    player.sendMessage(TextBuilder.of(TextColor.RED).text("You cannot copy this block!").toMCString());
                }
            } else if (mainHandItem.getItem() instanceof ItemPosConnector && mainHandItem.getTag() != null) {
                // Positions [a, b, c] become [a, b]; with shift held, or with at most one
                // position, the key is removed entirely.
                if (!player.isShiftKeyDown() && mainHandItem.getTag().getLongArray("clicked_positions").length > 1) {
                    long[] positions = mainHandItem.getTag().getLongArray("clicked_positions");
                    long[] newArray = new long[positions.length - 1];

                    for (int i = 0; i < newArray.length; i++) {
                        newArray[i] = positions[i];
                    }

                    mainHandItem.getTag().putLongArray("clicked_positions", newArray);
                } else {
                    mainHandItem.getTag().remove("clicked_positions");
                }
            }
        }
    }

    /**
     * Tool items always cancel breaking and the wrench is left alone. Any other item may break a
     * block whose registry name contains "trafficsim" only if the player's setting allows it.
     */
    private void checkBlockBreaking(WrapperPlayer player, BlockPos clickedPos, WrapperItemStack mainHandItem, EventState eventState) {
        WrapperItem item = mainHandItem.getItem();
        if ((item instanceof ItemRoadPainter) || (item instanceof ItemRoadBuilder) || (item instanceof ItemCopyTool) || (item instanceof ItemPosConnector) || (item instanceof ItemInspector)) {
            eventState.setCancelled(true);
        } else if (!(mainHandItem.getItem() instanceof ItemWrench)) {
            if (player.getWorld().getBlockState(clickedPos).getBlock().getRegistryName().contains("trafficsim")) {
                boolean allowBlockBreaking;
                // The server reads the player's own stored settings; the client uses the copy of
                // those settings held in ClientData.
                if (!player.getWorld().isClientSide) {
                    allowBlockBreaking = ServerPlayerData.get(player).getSettings().isAllowBlockBreaking();
                } else {
                    allowBlockBreaking = ClientData.getServerPlayerSettings().isAllowBlockBreaking();
                }
                eventState.setCancelled(!allowBlockBreaking);
            }
        }
    }
}
