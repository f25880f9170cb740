package com.synotor.trafficsim.simulation.roads;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.roads.BlockPattern.Block;
import com.synotor.trafficsim.simulation.roads.BlockPattern.BlockUse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A per-world class that handles using {@link BlockPos}s and those {@link BlockPattern.BlockUse}, alongside the {@link RoadBuilderInfo} to place blocks.
 * This should only be used server-side.
 */
public final class BlockPlacer {
    /**
     * One placer per world, made on the first server-side get; entries are never removed here.
     */
    private static Map<WrapperWorld, BlockPlacer> blockPlacerMap = new HashMap<>();
    /**
     * Also caps the task id list in RoadBuilderInfo, so both drop their oldest entry at the same
     * size.
     */
    public static final int MAX_TASK_QUEUE_LENGTH = 10;

    private final WrapperWorld world;

    /**
     * Gets the {@link BlockPlacer} linked to that world. If the world is client-side, this will return null.
     *
     * @param world a {@link WrapperWorld}.
     * @return a {@link BlockPlacer} if {@link WrapperWorld#isClientSide} is false, else it will be null.
     */
    public static BlockPlacer get(WrapperWorld world) {
        if (world.isClientSide) {
            return null;
        }
        return blockPlacerMap.computeIfAbsent(world, k -> new BlockPlacer(k));
    }

    /**
     * Holds the result of one buildRoad call: the state each changed position had before its first
     * write, so undo can restore it.
     */
    private class Task {

        Task(String id) {
            this.id = id;
        }

        private final String id;

        Map<BlockPos, WrapperBlockState> oldBlockStates = new HashMap<BlockPos, WrapperBlockState>();

    }

    public static final class PlaceResult {
        /**
         * How many blocks were attempted to be placed.
         */
        public int blocksToPlace;
        /**
         * How many blocks were actually placed.
         */
        public int blocksPlaced;
        /**
         * The ID of the task.
         */
        public String taskId;
    }

    private List<Task> finishedTasks = new ArrayList<>();

    private BlockPlacer(WrapperWorld world) {
        this.world = world;
    }

    /**
     * Places the blocks for the given {@link RoadBuilderInfo}.
     *
     * @param info the {@link RoadBuilderInfo} to use.
     * @return a {@link PlaceResult}.
     */
    public PlaceResult buildRoad(RoadBuilderInfo info) {
        PlaceResult result = new PlaceResult();

        // The task is made before any checks, so every call returns an id and is recorded, even
        // when nothing is placed.
        Task task = new Task(generateTaskId());

        result.taskId = task.id;

        try {
            // Without a selected node block and a non-empty pattern, nothing is placed and both
            // counts stay 0.
            if (info.getSelectedBlock() != null && !info.getPattern().getBlockList().isEmpty()) {
                Node node = TrafficSimulation.get(world).getData().getAllNodes().get(info.getSelectedBlock());
                if (node != null) {

                    Map<BlockUse, Set<BlockPos>> blockPositionsMap = info.generateBlockMap(node.getOutgoingRoadSegments());
                    result.blocksToPlace = 0;

                    // Counts every generated position, including ones skipped below, so
                    // blocksPlaced can be smaller; a position in two use sets counts twice.
                    for (Set<BlockPos> set : blockPositionsMap.values()) {
                        result.blocksToPlace += set.size();
                    }
                    for (BlockUse blockUse : blockPositionsMap.keySet()) {
                        for (BlockPos blockPosUnmodified : blockPositionsMap.get(blockUse)) {
                            BlockPos blockPos = blockPosUnmodified;
                            // Positions come at the road's own height and are shifted before the
                            // world check, e.g. y 64 with offset -2 is checked and written at 62.
                            if (info.getYOffset() != 0) {
                                blockPos = new BlockPos(blockPosUnmodified.getX(), blockPosUnmodified.getY() + info.getYOffset(), blockPosUnmodified.getZ());
                            }

                            WrapperBlockState oldBlockState = world.getBlockState(blockPos);
                            if (!RoadBuilderInfo.canPlaceBlockAt(info.isReplacesBlocks(), oldBlockState)) {
                                continue;
                            }

                            Block patternBlockAt = info.getPattern().getBlockAt(blockPos.getX(), blockPos.getY(), blockPos.getZ(), blockUse);
                            if (patternBlockAt == null) {
                                continue;
                            }
                            // putIfAbsent keeps the state from before the first write, so undo
                            // restores the original block even if a later use wrote over the same
                            // position.
                            task.oldBlockStates.putIfAbsent(blockPos, oldBlockState);
                            world.setBlock(blockPos, patternBlockAt.getBlockName());
                            result.blocksPlaced++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Placing stops at the first failure; blocks already placed stay and are still in the
            // task, so they can be undone.
            e.printStackTrace();
        } finally {
            // Recorded even after an exception, so a partial build is still undoable.
            addToFinishedTasks(task);
        }

        return result;
    }

    private String generateTaskId() {
        String DATE_FORMAT_NOW = "yyyy-MM-dd-HH-mm-ss-SSS";
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_NOW);
        return df.format(new Date());
    }

    /**
     * Attempts to undo a task. If a task for that ID cannot be found, it will return false. If it finds the task, it will undo it and remove it from the list,
     * and return true.
     *
     * @param taskId the ID of the task to undo.
     * @return whether the task was found.
     */
    public boolean undoTask(String taskId) {
        Task task = getTaskById(taskId);
        if (task == null) {
            return false;
        }
        undoTask(task);
        return true;
    }

    private Task getTaskById(String id) {
        // Returns the first, oldest task with a matching id.
        for (Task task : finishedTasks) {
            if (task.id.equals(id)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns true if a task with the given ID exists.
     *
     * @param id the ID of the task to check.
     * @return true if a task with the given ID exists.
     */
    public boolean doesTaskExist(String id) {
        return getTaskById(id) != null;
    }

    private void undoTask(Task task) {
        try {
            for (BlockPos pos : task.oldBlockStates.keySet()) {
                WrapperBlockState oldState = task.oldBlockStates.get(pos);
                // Restores recorded states in map order, not placement order.
                world.setBlock(pos, oldState, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Removed even if restoring threw, so a task is never undone twice.
            finishedTasks.remove(task);
        }
    }

    private void addToFinishedTasks(Task task) {
        // Index 0 is the oldest task; it is dropped when full, so at most MAX_TASK_QUEUE_LENGTH
        // tasks stay undoable per world.
        if (finishedTasks.size() >= MAX_TASK_QUEUE_LENGTH) {
            finishedTasks.remove(0);
        }
        finishedTasks.add(task);
    }
}
