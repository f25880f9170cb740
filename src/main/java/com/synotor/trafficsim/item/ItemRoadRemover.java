package com.synotor.trafficsim.item;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;

import java.util.ArrayList;

/**
 * Allows for players to remove the road segment between two
 * clicked nodes.
 */
@RendersNodes
public class ItemRoadRemover extends ItemPosConnector
{
    /**
     * Only the first and last positions are used. The segment is looked up in both directions.
     */
    @Override
    public boolean onConnectPositions(TrafficSimulation simulation, ArrayList<BlockPos> nodes, WrapperPlayer player, WrapperItemStack stack)
    {
        // Get the road segment between these nodes
        RoadSegment roadSegment = simulation.getData().getRoadSegment(nodes.get(0), nodes.get(nodes.size() - 1));
        // If it isn't there, try the other way around
        if(roadSegment == null)
            roadSegment = simulation.getData().getRoadSegment(nodes.get(nodes.size() - 1), nodes.get(0));
        // If the road segment doesn't exist, that's fine lol
        if(roadSegment == null)
            return true;
        // Remove the road segment
        simulation.removeRoadSegment(roadSegment);
        return true;
    }

    /**
     * Accepts only TrafficNodeBlock, on the first click and on every later one.
     */
    @Override
    public boolean isValidClick(WrapperItemUseContext context, boolean firstClick)
    {
        WrapperBlock block = context.world.getBlockState(context.position).getBlock();
        return block instanceof TrafficNodeBlock;
    }
}
