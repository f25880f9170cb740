package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.cmf.util.BlockPos;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A task holding named lists of block positions. getBlockListNames gives the keys used in
 * getBlockPositionMapMutable.
 */
public interface BlockPosVehicleTask {

    /**
     * Gets the map of the lists for the block pos list names to all the positions for that list.
     * 
     * @return A map of names to a list of positions.
     */
    Map<String, List<BlockPos>> getBlockPositionMapMutable();
    
    /**
     * Gets all the unique names of the block position list names.
     * 
     * @return The block position list names.
     */
    Collection<String> getBlockListNames();
    
}
