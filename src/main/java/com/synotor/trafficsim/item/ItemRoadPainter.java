package com.synotor.trafficsim.item;

import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.simulation.data.TSChunk;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaint;
import com.synotor.trafficsim.simulation.roads.paint.RoadPainterInfo;
import com.synotor.trafficsim.util.exceptions.RoadPaintSplitException;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSChunkDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Allows players to paint the ground with road markings
 * such as arrows, lines, signs, etc.
 */
@RendersNodes
public class ItemRoadPainter extends WrapperItem
{
    public static final String TAG_PAINTER_INFO = "painter_info";
    /**
     * Points of one design closer than this, in blocks, are refused.
     */
    public static final double MIN_PAINT_LOCATION_DISTANCE = 0.2;

    public ItemRoadPainter()
    {
        super(null);
    }

    @Override
    public WrapperActionResult useOn(WrapperItemUseContext context)
    {
        WrapperWorld world = context.world;
        if(world.isClientSide)
            return WrapperActionResult.SUCCESS;

        TrafficSimulation simulation = TrafficSimulation.get(world);
        WrapperCompountNBT nbt = context.itemInHand.getOrCreateTag();
        RoadPainterInfo painterInfo = RoadPainterInfo.fromNBT(nbt.getCompound(TAG_PAINTER_INFO));
        // No design has been set up on this item yet, so nothing can be painted.
        if(painterInfo == null)
        {
            context.player.sendMessage(TextBuilder.of(TextColor.RED).text("Missing design. Shift + Right Click air to open the road painter.").toMCString());
            return WrapperActionResult.FAIL;
        }

        // Snap to the grid unless shift is held or paint is being removed
        boolean doGridSnap = !context.player.isShiftKeyDown() && painterInfo.removeRadius <= 0;

        // Get proper paint location
        Vector3d paintLoc = RoadPaint.getPaintLocation(context.position, context.clickedFace, context.precisePosition, doGridSnap, painterInfo.gridPrecision);

        // Handle removing road paint at the block
        if(painterInfo.removeRadius > 0)
        {
            removeRoadPaintAt(simulation, paintLoc, painterInfo);
            return WrapperActionResult.SUCCESS;
        }

        // If the paint design has reached its required capacity, just create the paint.
        if(painterInfo.roadPaint.getPaintLocations().size() >= painterInfo.roadPaint.getPaintType().design.getRequiredLocationsAmount())
        {
            List<RoadPaint> roadPaintToSave;
            // Try split the road paint up based on locations that are invalid for the design.
            try
            {
                // The split runs on copy(true), not on the painter's own paint, whose locations
                // are cleared below.
                roadPaintToSave = painterInfo.roadPaint.copy(true).trySplit();
            }
            catch (RoadPaintSplitException e)
            {
                // On a split failure nothing is saved and the collected locations stay on the
                // item.
                e.printStackTrace();
                return WrapperActionResult.FAIL;
            }

            int numberPaintSaved = 0;
            for(RoadPaint paint : roadPaintToSave)
            {
                if(addRoadPaint(simulation, paint))
                    ++numberPaintSaved;
            }
            // If some of the paint could not be saved
            if(numberPaintSaved != roadPaintToSave.size())
                context.player.sendMessage(TextBuilder.of(TextColor.RED).text("The limit of " + CommonConfigValues.maxRoadPaintCapacity + " road markings per chunk has been reached! Saving " + numberPaintSaved + "/" + roadPaintToSave.size() + " paint.").toMCString());

            // Reset the paint locations
            painterInfo.roadPaint.getPaintLocations().clear();
            nbt.put(TAG_PAINTER_INFO, painterInfo.createNBT());
            // FAIL only when not a single piece could be saved.
            return numberPaintSaved > 0 ? WrapperActionResult.SUCCESS : WrapperActionResult.FAIL;
        }
        // Make sure location is valid
        else
        {
            // Only the first offending point is reported, because the loop breaks on it. Each
            // point is tested for being too close before being too far.
            double metersTooFar = 0;
            double metersTooClose = 0;

            // If any of the current locations are too far away / too close to the new location, don't save.
            for(Vector3d pos : painterInfo.roadPaint.getPaintLocations())
            {
                double dist = pos.distanceTo(paintLoc);
                if(dist < MIN_PAINT_LOCATION_DISTANCE)
                {
                    // For example, a point 0.05 away gives 0.2 - 0.05 = 0.15 m too close.
                    metersTooClose = MIN_PAINT_LOCATION_DISTANCE - dist;
                    break;
                }
                if(dist > painterInfo.roadPaint.getPaintType().design.getMaxLocationDistance())
                {
                    // For example, with a design maximum of 3 and a distance of 4.5, the point is
                    // 1.5 m too far.
                    metersTooFar = dist - painterInfo.roadPaint.getPaintType().design.getMaxLocationDistance();
                    break;
                }
            }
            if(metersTooFar > 0 || metersTooClose > 0)
            {
                String text = metersTooFar > 0 ? "The points are too far apart by " + MathUtil.round(metersTooFar, 2) + "m!" : "The points are " + MathUtil.round(metersTooClose, 2) + "m too close!";
                context.player.sendMessage(TextBuilder.of(TextColor.RED).text(text).toMCString());
                return WrapperActionResult.FAIL;
            }

            // If there are no points yet, set the clicked plane's direction
            if(painterInfo.roadPaint.getPaintLocations().isEmpty())
                painterInfo.roadPaint.setDirection(context.clickedFace);

            // Add the location to the locations array
            painterInfo.roadPaint.getPaintLocations().add(paintLoc);
        }
        nbt.put(TAG_PAINTER_INFO, painterInfo.createNBT());
        return WrapperActionResult.SUCCESS;
    }

    /**
     * Adds the road paint to the TSChunk at its position and sends data to clients to be rendered
     *
     * @param simulation    The traffic simulator.
     * @param roadPaint     The road paint.
     *
     * @return  True if the road paint was added successfully.
     */
    private boolean addRoadPaint(TrafficSimulation simulation, RoadPaint roadPaint)
    {
        // Attempt to save the road paint
        TSChunk chunk = simulation.getGlobalSaveChunkCache().addRoadPaint(roadPaint);
        // If the road paint saved in a valid TSChunk
        if(chunk != null)
        {
            // Save the TSChunk to the global save data
            simulation.getSaveData().addData(new TSChunkDataObject(chunk));
            // Marked dirty so the changed chunk data is written when the world saves.
            simulation.getSaveData().setDirty();

            // Add chunk to the update queue which will send it to all clients
            simulation.addToUpdateQueue(chunk);
            return true;
        }
        return false;
    }

    /**
     * Removes all road paint from a radius around a location
     *
     * @param simulation    The simulation to handle the road paint
     * @param loc           The location to remove around
     * @param painterInfo   The road paint info for the remove radius
     *
     * @return  True if any changes were made
     */
    private boolean removeRoadPaintAt(TrafficSimulation simulation, Vector3d loc, RoadPainterInfo painterInfo)
    {
        BlockPos blockPosAt = new BlockPos(loc);
        // An arithmetic shift by 4 gives the 16-block chunk coordinate and rounds down for
        // negatives, so x = -1 lands in chunk -1 and x = 17 in chunk 1.
        int chunkX = blockPosAt.getX() >> 4;
        int chunkZ = blockPosAt.getZ() >> 4;

        HashMap<Long, TSChunk> changedChunks = new HashMap<>();
        // Go over the 5x5 chunks around the block position to find road paint within the remove radius
        for(int i = -2; i <= 2; ++i)
            for(int j = -2; j <= 2; ++j)
            {
                TSChunk chunk = simulation.getGlobalSaveChunkCache().getChunkAt(TSChunk.intsToLong(chunkX + i, chunkZ + j));
                if(chunk == null)
                    continue;
                for(RoadPaint paint : chunk.getRoadPaintList())
                {
                    if(paint.getPaintType().design.distanceTo(paint.getPaintLocations(), loc) <= painterInfo.removeRadius)
                    {
                        chunk.removeRoadPaint(paint);
                        // Keyed by chunk coordinates, so each changed chunk is saved and sent only
                        // once.
                        changedChunks.put(chunk.getChunkCoordinatesLong(), chunk);
                    }
                }
            }

        // Go through all changed TSChunk's and update clients and save data
        for(TSChunk chunk : changedChunks.values())
        {
            // A chunk left with no paint is dropped from both the cache and the save data. Any
            // other changed chunk is saved again.
            if (chunk.isEmpty())
            {
                simulation.getGlobalSaveChunkCache().removeChunkAt(chunk.getChunkCoordinatesLong());
                simulation.getSaveData().removeData(new TSChunkDataObject(chunk));
            }
            else
                simulation.getSaveData().addData(new TSChunkDataObject(chunk));
            // Clients are updated in both cases, so removed paint also disappears from their view.
            simulation.addToUpdateQueue(chunk);
            simulation.getSaveData().setDirty();
        }

        return changedChunks.size() > 0;
    }

    @Override
    public List<String> getHoverText(WrapperItemStack stack)
    {
        List<String> lore = new ArrayList<>();
        lore.add("How to use:");
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Shift + Right-Click air to open UI.").toMCString());
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Hold shift to disable grid snapping.").toMCString());
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Left-Click block to remove last position.").toMCString());
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Shift + Left-Click block to reset positions.").toMCString());
        return lore;
    }
}
