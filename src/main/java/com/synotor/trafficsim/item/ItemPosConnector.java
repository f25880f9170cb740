package com.synotor.trafficsim.item;

import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for items that collect node positions one click at a time in the held item's tag and pass
 * them to onConnectPositions from the second click on. Clicks are handled on the server only.
 */
public abstract class ItemPosConnector extends WrapperItem
{
    /**
     * Blocks, measured from the last stored position to the centre of the clicked block.
     */
    public static final double MAX_NODE_CONNECTION_DISTANCE = 75;
    public static final String TAG_CLICKED_POSITIONS = "clicked_positions";
    public static final String TAG_MULTI_CONNECT = "multi_connect";

    public ItemPosConnector()
    {
        super(null);
    }

    /**
     * Called when all positions have been selected.
     *
     * @param simulation    The traffic simulation object.
     * @param nodes         The list of nodes.
     * @param player        The player.
     * @param stack         The item in the hand.
     *
     * @return  If the action was successful.
     */
    public abstract boolean onConnectPositions(TrafficSimulation simulation, ArrayList<BlockPos> nodes, WrapperPlayer player, WrapperItemStack stack);

    /**
     * Whenever the player hits a valid position on the item.
     *
     * @param context       The context.
     * @param firstClick    If this is the first valid position the player
     *                      has clicked on.
     *
     * @return  If the click was valid.
     */
    public boolean isValidClick(WrapperItemUseContext context, boolean firstClick)
    {
        // By default every click must hit a TrafficNodeBlock, whether or not it is the first.
        return context.world.getBlockState(context.position).getBlock() instanceof TrafficNodeBlock;
    }

    /**
     * If two clicks should connect if the last click
     * and first click were on the same node.
     *
     * @param context   The context.
     *
     * @return  If the last click should connect with the first.
     */
    public boolean onConnectFirstWithLast(WrapperItemUseContext context)
    {
        // With the default false, clicking back onto the first node clears the stored positions
        // and the click fails.
        return false;
    }

    @Override
    public WrapperActionResult useOn(WrapperItemUseContext context)
    {
        WrapperWorld world = context.world;
        // The client only reports success; the tag is changed on the server alone.
        if(world.isClientSide)
            return WrapperActionResult.SUCCESS;

        TrafficSimulation simulation = TrafficSimulation.get(world);
        WrapperCompountNBT nbt = context.itemInHand.getOrCreateTag();
        // Read before any write, so a missing tag marks this as the first click.
        boolean nbtContainsClickedPositions = nbt.contains(TAG_CLICKED_POSITIONS);
        // Call is valid click event
        if(!isValidClick(context, !nbtContainsClickedPositions))
            return WrapperActionResult.FAIL;

        // Create default new clicked positions array
        ArrayList<BlockPos> blockPositions = new ArrayList<>();
        // One slot, for the first click's position.
        long[] longArray = new long[1];

        // If we have previously saved points
        if (nbtContainsClickedPositions)
        {
            long[] nbtLongArray = nbt.getLongArray(TAG_CLICKED_POSITIONS);
            // One extra slot at the end for the position clicked now.
            longArray = new long[nbtLongArray.length + 1];
            for (int i = 0; i < nbtLongArray.length; i++)
            {
                longArray[i] = nbtLongArray[i];
                blockPositions.add(BlockPos.of(nbtLongArray[i]));
            }

            // Make sure the distance from the last point clicked is not over the distance limit.
            double distance = Math.sqrt(blockPositions.get(blockPositions.size() - 1).distSqr(context.position.getX() + 0.5, context.position.getY() + 0.5, context.position.getZ() + 0.5, true));
            // A rejected click returns before the tag is written, so the stored positions stay as
            // they were. For example, a node 80 blocks from the last one is refused against the 75
            // limit.
            if(blockPositions.size() > 0 && distance > getMaxConnectionDistance())
            {
                context.player.sendMessage("The connection cannot be longer than " + getMaxConnectionDistance() + " blocks! " + "Currently it is " + distance + " blocks.");
                return WrapperActionResult.FAIL;
            }
        }

        // Add new position to the array
        blockPositions.add(context.position);
        // Fills the spare slot, so the array matches blockPositions in the same order.
        longArray[longArray.length - 1] = context.position.asLong();
        // Save clicked points to the item's NBT
        nbt.putLongArray(TAG_CLICKED_POSITIONS, longArray);

        // If there are at least 2 points on the selection
        if(nbtContainsClickedPositions)
        {
            // If the first and last point selected are the same
            if(longArray[0] == longArray[longArray.length - 1] && !onConnectFirstWithLast(context))
            {
                // Clear all previously selected points
                nbt.remove(TAG_CLICKED_POSITIONS);
                return WrapperActionResult.FAIL;
            }

            // If they successfully connect the path
            if (onConnectPositions(simulation, blockPositions, context.player, context.itemInHand))
            {
                // If we are connecting multiple times to the same points (creating a plus shape), drop only the last point
                if (isMultiConnect(context.itemInHand))
                {
                    // Restores the list to how it was before this click, so the next click
                    // connects from the same earlier node again.
                    long[] newArray = new long[longArray.length - 1];
                    System.arraycopy(longArray, 0, newArray, 0, longArray.length - 1);
                    nbt.putLongArray(TAG_CLICKED_POSITIONS, newArray);
                }
                // If we are done editing the path, clear the saved list
                else
                    nbt.remove(TAG_CLICKED_POSITIONS);
                return WrapperActionResult.SUCCESS;
            }
        }

        // Reached on a first click and when onConnectPositions returns false. In that case the new
        // position stays stored.
        ServerPlayerData serverPlayerData = ServerPlayerData.get(context.player);
        if(!serverPlayerData.isReloadInfoMessageSent())
        {
            // The flag makes the hint go to each player only once.
            serverPlayerData.setReloadInfoMessageSent(true);
            context.player.sendMessage("Use '/trafficsim reload' to update all changes to the simulation!");
        }

        return WrapperActionResult.SUCCESS;
    }

    @Override
    public List<String> getHoverText(WrapperItemStack stack)
    {
        List<String> lore = new ArrayList<>();
        boolean isMultiConnect = isMultiConnect(stack);
        lore.add(TextBuilder.of(TextColor.WHITE).text("Multi Connect: ").color((isMultiConnect ? TextColor.GREEN : TextColor.RED)).text((isMultiConnect ? "true" : "false")).toMCString());
        return lore;
    }

    /**
     * If we are multi-connecting.
     *
     * @param stack The item in the hand.
     * @return If connecting multiple times to the same node.
     */
    private boolean isMultiConnect(WrapperItemStack stack)
    {
        // A missing stack or tag counts as off, and no tag is created just for reading it.
        if (stack != null && stack.getTag() != null)
            return stack.getTag().getBoolean(TAG_MULTI_CONNECT);
        return false;
    }

    /**
     * Subclasses may override this to use a different distance limit.
     */
    public double getMaxConnectionDistance()
    {
        return MAX_NODE_CONNECTION_DISTANCE;
    }
}
