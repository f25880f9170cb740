package com.synotor.trafficsim.simulation.roads;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.roads.BlockPattern.Block;
import com.synotor.trafficsim.simulation.roads.BlockPattern.BlockUse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Represents how the next road will be built.
 */
public class RoadBuilderInfo {

    /**
     * Blocks in the "trafficsim" namespace are never replaced, even when replacing is on;
     * otherwise only air unless replacesBlocks is set.
     */
    public static boolean canPlaceBlockAt(boolean replacesBlocks, WrapperBlockState blockState) {
        // Ensure the block isn't part of this mod.
        if (blockState.getBlock().getRegistryName().split(":")[0].equals("trafficsim")) {
            return false;
        }
        // If it is air, or we allow replacing blocks, we can place the block there.
        if (replacesBlocks) {
            return true;
        }
        return blockState.isAir();
    }

    private BlockPattern pattern = new BlockPattern();
    private Set<Integer> affectedLanes = new HashSet<>();
    // The position of the selected intersection/node block. If null, that means no intersection is selected, and the
    // first road segment is still being planned.
    // This is not specific to any dimension.
    private BlockPos selectedBlock;
    private boolean replacesBlocks = false;

    // Sometimes roads can be at a different height. This will need to be accounted for when building.
    private int yOffset = 0;

    private List<String> lastTaskIds = new ArrayList<>();

    /**
     * Encodes to a packet buffer. See {@link #decode(PacketBuffer)}
     *
     * @param buffer the packet buffer to use
     */
    public void encode(PacketBuffer buffer) {
        // Field order must match decode exactly: pattern, lanes, selected block, replace flag,
        // task ids, y offset. A new field needs the same place in both.
        pattern.encode(buffer);
        buffer.writeInt(affectedLanes.size());
        // Lanes go out in set order; decode adds them to a set, so order does not matter.
        for (int l : affectedLanes) {
            buffer.writeInt(l);
        }
        // A presence flag goes first because selectedBlock may be null; decode leaves it null when
        // the flag is false.
        buffer.writeBoolean(selectedBlock != null);
        if (selectedBlock != null) {
            buffer.writeBlockPos(selectedBlock);
        }
        buffer.writeBoolean(replacesBlocks);

        buffer.writeInt(lastTaskIds.size());
        for (String id : lastTaskIds) {
            buffer.writeUTF(id);
        }

        buffer.writeInt(yOffset);
    }

    /**
     * Reads from a byte buffer. See {@link #encode(PacketBuffer)}.
     *
     * @param buffer the byte buffer to read from.
     * @return the RoadBuilderInfo that was decoded.
     */
    public static RoadBuilderInfo decode(PacketBuffer buffer) {
        RoadBuilderInfo info = new RoadBuilderInfo();
        info.pattern = BlockPattern.decode(buffer);

        int affectedLanesSize = buffer.readInt();
        for (int i = 0; i < affectedLanesSize; i++) {
            info.affectedLanes.add(buffer.readInt());
        }

        if (buffer.readBoolean()) {
            info.selectedBlock = buffer.readBlockPos();
        }
        info.replacesBlocks = buffer.readBoolean();

        int lastTaskIdsSize = buffer.readInt();

        for (int i = 0; i < lastTaskIdsSize; i++) {
            info.lastTaskIds.add(buffer.readUTF());
        }

        info.yOffset = buffer.readInt();

        return info;
    }

    /**
     * Creates NBT from this road builder info.
     */
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.put("pattern", pattern.createNBT());
        // Lanes are copied in set iteration order.
        int[] laneArray = new int[affectedLanes.size()];
        int index = 0;
        for (Integer l : affectedLanes) {
            laneArray[index] = l;
            index++;
        }
        nbt.putIntArray("affected_lanes", laneArray);
        // The key is left out when nothing is selected; fromNBT checks for it, so the field stays
        // null.
        if (selectedBlock != null) {
            nbt.putLong("selected_block", selectedBlock.asLong());
        }
        nbt.putBoolean("replaces_blocks", replacesBlocks);

        // Each id is wrapped in its own compound under "id".
        WrapperListNBT lastTaskIdsListNBT = new WrapperListNBT();
        for (String id : lastTaskIds) {
            WrapperCompountNBT idNBT = new WrapperCompountNBT();
            idNBT.putString("id", id);
            lastTaskIdsListNBT.add(idNBT);
        }

        nbt.put("last_task_ids", lastTaskIdsListNBT);

        nbt.putInt("y_offset", yOffset);

        return nbt;
    }

    /**
     * Creates a new road builder info from the NBT passed.
     *
     * @param nbt a WrapperCompoundNBT
     * @return a new road builder info from the NBT passed.
     */
    public static RoadBuilderInfo fromNBT(WrapperCompountNBT nbt) {
        RoadBuilderInfo info = new RoadBuilderInfo();

        // Keys here must match the names written in createNBT.
        info.pattern = BlockPattern.fromNBT(nbt.getCompound("pattern"));
        int[] laneArray = nbt.getIntArray("affected_lanes");
        for (int l : laneArray) {
            info.affectedLanes.add(l);
        }

        if (nbt.contains("selected_block")) {
            info.selectedBlock = BlockPos.of(nbt.getLong("selected_block"));
        }

        info.replacesBlocks = nbt.getBoolean("replaces_blocks");

        WrapperListNBT lastTaskIdsListNBT = nbt.getList("last_task_ids");
        for (int i = 0; i < lastTaskIdsListNBT.size(); i++) {
            WrapperCompountNBT idNBT = lastTaskIdsListNBT.getCompound(i);
            String id = idNBT.getString("id");
            info.lastTaskIds.add(id);
        }

        info.yOffset = nbt.getInt("y_offset");

        return info;
    }

    public int getTaskIdsSize() {
        return lastTaskIds.size();
    }

    /**
     * Newest id, without removing it; null when empty.
     */
    public String getLastTaskId() {
        if (lastTaskIds.isEmpty()) {
            return null;
        }
        return lastTaskIds.get(lastTaskIds.size() - 1);
    }

    /**
     * Removes and returns the newest id, so repeated calls go from newest to oldest.
     */
    public String retrieveLastTaskId() {
        if (lastTaskIds.isEmpty()) {
            return null;
        }
        return lastTaskIds.remove(lastTaskIds.size() - 1);
    }

    /**
     * Same cap as BlockPlacer's task list, so ids past the cap have no task left to undo.
     */
    public void addTaskId(String id) {
        if (lastTaskIds.size() >= BlockPlacer.MAX_TASK_QUEUE_LENGTH) {
            // Get rid of the oldest ID.
            lastTaskIds.remove(0);
        }
        lastTaskIds.add(id);
    }

    /*
     * Removes the IDs of tasks that no longer exist in any server-side world's block placer.
     */
    public void purgeExpiredTasksServerSide() {
        // Goes over a copy because lastTaskIds is changed in the loop. The labelled continue keeps
        // an id as soon as any world still has its task. BlockPlacer.get returns null for
        // client-side worlds, so only server-side worlds may reach it.
        taskIterator:
        for (String task : new ArrayList<>(lastTaskIds)) {
            for (WrapperWorld world : WrapperWorld.getAllServerSideWorlds()) {
                if (BlockPlacer.get(world).doesTaskExist(task)) {
                    continue taskIterator;
                }
            }
            lastTaskIds.remove(task);
        }
    }

    /**
     * Generates a block map, which maps each {@link BlockUse}
     * to the {@link BlockPos}s that should use this block type.
     *
     * @param roadSegments the road segments that are relevant. These are assumed to already
     *                     overlap properly.
     * @return a map mapping BlockUses to BlockPositions.
     */
    public Map<BlockUse, Set<BlockPos>> generateBlockMap(List<RoadSegment> roadSegments) {
        Map<BlockUse, Set<BlockPos>> result = new HashMap<>();

        Set<BlockUse> usedBlockUses = new HashSet<>();
        for (Block b : pattern.getBlockList()) {
            usedBlockUses.add(b.getBlockUse());
        }

        if (usedBlockUses.isEmpty()) {
            // No blocks.
            return result;
        }

        // Steps aren't generated if the only block is a plain base block,
        // as there won't be multiple to deduce.
        boolean generateSteps = usedBlockUses.size() > 1 || !usedBlockUses.contains(BlockUse.BLOCK);

        Map<BlockUse, Set<BlockPos>> blockMapInitial = new HashMap<>();

        for (RoadSegment roadSegment : roadSegments) {
            // Positions from all segments are merged per use; overlaps between segments collapse
            // in the sets.
            Map<BlockUse, Set<BlockPos>> map = roadSegment.getBlockPositionsOnRoadSegment(affectedLanes, generateSteps);
            for (BlockUse u : map.keySet()) {
                blockMapInitial.computeIfAbsent(u, k -> new HashSet<>()).addAll(map.get(u));
            }
        }

        List<BlockUse> usedBlockUsesSorted = new ArrayList<>(usedBlockUses);
        // Used to ensure lower blocks can be replaced by higher ones.
        Collections.sort(usedBlockUsesSorted, (u1, u2) -> -u1.compareByHeight(u2));

        // BLOCK is taken out of the height walk and gets only its own generated positions, never
        // those of other heights.
        if (usedBlockUsesSorted.remove(BlockUse.BLOCK)) {
            // Make sure base blocks are not overwriting other types.
            result.put(BlockUse.BLOCK, blockMapInitial.computeIfAbsent(BlockUse.BLOCK, k -> new HashSet<>()));
        }

        // Upper height bound for the tallest use; each later use is bounded just below the
        // previous one.
        double maxHeight = 1;

        for (BlockUse use : usedBlockUsesSorted) {
            Set<BlockPos> blocksForUse = new HashSet<>();
            // A use collects the positions of every use whose height lies between its own and the
            // bound, so generated heights the pattern lacks fall to the next lower used height.
            // E.g. with uses at 1.0 and 0.5, the 0.5 use collects heights from 0.5 to 0.99.
            for (BlockUse appUse : BlockUse.getAllWithinHeightRange(use.getHeight(), maxHeight)) {
                Set<BlockPos> blockSet = blockMapInitial.get(appUse);
                if (blockSet == null) {
                    continue;
                }
                blocksForUse.addAll(blockSet);
            }
            result.put(use, blocksForUse);
            // 0.01 below this use's height, so the next, shorter use does not take this height
            // too.
            maxHeight = use.getHeight() - 0.01;
        }

        return result;
    }

    public BlockPattern getPattern() {
        return pattern;
    }

    public Set<Integer> getAffectedLanes() {
        return affectedLanes;
    }

    public void setAffectedLanes(Set<Integer> affectedLanes) {
        this.affectedLanes = affectedLanes;
    }

    public BlockPos getSelectedBlock() {
        return selectedBlock;
    }

    public void setSelectedBlock(BlockPos selectedBlock) {
        this.selectedBlock = selectedBlock;
    }

    public boolean isReplacesBlocks() {
        return replacesBlocks;
    }

    public void setReplacesBlocks(boolean replacesBlocks) {
        this.replacesBlocks = replacesBlocks;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares every field except lastTaskIds.
        if (obj == null || !(obj instanceof RoadBuilderInfo)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        RoadBuilderInfo other = (RoadBuilderInfo) obj;

        if (!pattern.equals(other.pattern)) {
            return false;
        }
        if (yOffset != other.yOffset) {
            return false;
        }
        if (replacesBlocks != other.replacesBlocks) {
            return false;
        }
        // Null-safe: two null selected blocks are equal.
        if ((selectedBlock == null && other.selectedBlock != null) || (selectedBlock != null && !selectedBlock.equals(other.selectedBlock))) {
            return false;
        }
        // Lanes compare as sets: same size and every lane contained.
        if (affectedLanes.size() != other.affectedLanes.size()) {
            return false;
        }
        for (int lane : affectedLanes) {
            if (!other.affectedLanes.contains(lane)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(yOffset, replacesBlocks, selectedBlock == null ? null : selectedBlock.asLong(), affectedLanes);
    }
}
