/*
 * Handles server-side clicks with the road builder item as a two-step select-then-confirm action.
 * Each click rebuilds a RoadBuilderInfo from the stack's NBT, changes it and writes it back, so
 * the stack carries the selection and task ids between clicks. A click on a new position selects
 * it. Clicking the selected position again asks BlockPlacer to build the road, records the
 * returned task id and clears the selection.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.roads.BlockPlacer;
import com.synotor.trafficsim.simulation.roads.RoadBuilderInfo;

import java.util.ArrayList;
import java.util.List;

@RendersNodes
/**
 * Allows players to build roads via a preview system
 */
public class ItemRoadBuilder extends WrapperItem
{
    public static final String TAG_BUILDER_INFO = "road_builder_info";

    public ItemRoadBuilder()
    {
        super(null);
    }

    @Override
    public WrapperActionResult useOn(WrapperItemUseContext context)
    {
        WrapperWorld world = context.world;
        // Only the server edits the NBT and starts builds; the client just reports success.
        if(world.isClientSide)
            return WrapperActionResult.SUCCESS;

        WrapperCompountNBT nbt = context.itemInHand.getOrCreateTag();
        RoadBuilderInfo roadBuilderInfo = RoadBuilderInfo.fromNBT(nbt.getCompound(TAG_BUILDER_INFO));

        // Only a repeat click on the selected position confirms. A click anywhere else, or with
        // nothing selected, moves the selection instead.
        if(roadBuilderInfo.getSelectedBlock() != null && roadBuilderInfo.getSelectedBlock().equals(context.position))
        {
            context.player.playSoundWorld(MCSound.ANVIL_USE, 0.25f, 1);
            BlockPlacer.PlaceResult placeResult = BlockPlacer.get(world).buildRoad(roadBuilderInfo);
            roadBuilderInfo.addTaskId(placeResult.taskId);
            // Clearing the selection makes the next click start a new preview instead of building
            // the same road again.
            roadBuilderInfo.setSelectedBlock(null);
            // Changes to roadBuilderInfo reach the stack only through this put, so skipping it
            // would lose the task id.
            nbt.put(TAG_BUILDER_INFO, roadBuilderInfo.createNBT());
            return WrapperActionResult.SUCCESS;
        }
        else
        {
            roadBuilderInfo.setSelectedBlock(context.position);
            nbt.put(TAG_BUILDER_INFO, roadBuilderInfo.createNBT());
            return WrapperActionResult.SUCCESS;
        }
    }

    @Override
    public List<String> getHoverText(WrapperItemStack stack)
    {
        List<String> lore = new ArrayList<>();
        lore.add("How to use:");
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Shift + Right-Click air to open UI.").toMCString());
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Right-Click node to preview.").toMCString());
        lore.add("   Click again to confirm.");
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Left-Click block to unselect position.").toMCString());
        return lore;
    }
}
