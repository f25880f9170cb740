/*
 * Clears listed block types around a moving vehicle, then stores their drops in the vehicle or
 * drops them in the world. doTask never reports completion and canVehicleContinueJourney always
 * allows travel, so the work happens while the vehicle drives rather than at a stop. When
 * withStart is set, harvesting runs only while the vehicle's current path begins at startPos. On
 * every tenth tick of the vehicle, each block in a square around the vehicle is checked against
 * the comma-separated block list and the vehicle type's harvestable set.
 */
package com.synotor.trafficsim.simulation.pathing.tasks;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.screen.CreatePosScreen;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskHarvestBlocks extends VehicleTask implements StationaryTask {

    /**
     * Compared with the first node of the path when withStart is on, and shown and edited as a
     * position.
     */
    private BlockPos startPos;
    /**
     * Comma-separated block names. Spaces are stripped, and names without a domain get the
     * minecraft prefix.
     */
    private String blocksToHarvest;
    private boolean collectDrops, withStart;

    public TaskHarvestBlocks(BlockPos startPos, String blocksToHarvest, boolean collectDrops, boolean withStart) {
        this.startPos = startPos;
        this.blocksToHarvest = blocksToHarvest;
        this.collectDrops = collectDrops;
        this.withStart = withStart;
    }

    @Override
    public boolean doTask(TaskTracker taskTracker) {
        // A null path, or a path whose first segment starts somewhere else, skips the whole tick.
        if (withStart && (taskTracker.getVehicle().getPath() == null ||
                !MathUtil.isSameAs(startPos, ((RoadSegment) taskTracker.getVehicle().getPath().getRoadSegments().get(0)).getFirstNode())))
            return false;

        // Scanning runs only on ticks divisible by 10, so a vehicle harvests at most once every
        // ten ticks.
        if (taskTracker.getVehicle().getTicksExisted() % 10 == 0) {
            List<BlockPos> affectedBlocks = getAffectedBlocks(taskTracker.getVehicle());
            WrapperWorld world = taskTracker.getVehicle().getWorld();

            for (BlockPos affectedBlock : affectedBlocks) {
                boolean canBeHarvested = false;
                // The list is split again for each block. For example "stone, dirt" becomes
                // "stone" and "dirt", which are compared as "minecraft:stone" and
                // "minecraft:dirt".
                for (String blockType : blocksToHarvest.replace(" ", "").split(",")) {
                    //If no domain specified, default to minecraft
                    blockType = !blockType.contains(":") ? "minecraft:" + blockType : blockType;
                    if (world.getBlockName(affectedBlock).equals(blockType)) {
                        //Can be harvested if the vehicle is able to harvest it
                        canBeHarvested = taskTracker.getVehicle().getVehicleType().harvestableBlocks.contains(blockType);
                        break;
                    }
                }

                if (canBeHarvested) {
                    // Drops are taken from the block while it still stands, before the position is
                    // set to air.
                    List<WrapperItemStack> drops = world.getDefaultBlockDropsServerSide(affectedBlock);
                    world.setAirBlock(affectedBlock);
                    world.sendBlockUpdated(affectedBlock, world.getBlockState(affectedBlock), world.getBlockState(affectedBlock), -1);
                    // A drop goes into the vehicle inventory when collectDrops is on and addItem
                    // returns true. Otherwise it is spawned at the centre of the block.
                    for (WrapperItemStack drop : drops)
                        if (!collectDrops || !taskTracker.getVehicle().getInventory().addItem(drop))
                            world.addItemEntity(drop, affectedBlock.getX() + 0.5, affectedBlock.getY() + 0.5, affectedBlock.getZ() + 0.5);
                }
            }
        }
        // Always false, so the tracker never marks this task completed.
        return false;
    }

    @Override
    public boolean canVehicleContinueJourney(TaskTracker taskTracker, Node lastNodeOfCurrentRoute) {
        return true;
    }

    private List<BlockPos> getAffectedBlocks(Vehicle vehicle)
    {
        // Coordinates are floored, so a coordinate of -0.5 maps to -1.
        BlockPos pos = new BlockPos((int) Math.floor(vehicle.position().x), (int) Math.floor(vehicle.position().y), (int) Math.floor(vehicle.position().z));
        // The square spans radius blocks below and radius minus one above the vehicle's block on
        // both x and z, at the vehicle's own y. A radius of 2 gives x from pos-2 to pos+1, which
        // is 16 blocks.
        int radius = (int) (MathUtil.rounding(vehicle.getWidth() / 2D, 0) + 1);
        List<BlockPos> affectedBlocks = new ArrayList<>();
        for (int x = pos.getX() - radius; x < pos.getX() + radius; x++) {
            for (int z = pos.getZ() - radius; z < pos.getZ() + radius; z++)
                affectedBlocks.add(new BlockPos(x, pos.getY() , z));
        }
        return affectedBlocks;
    }

    @Override
    public Object getValue(int index)
    {
        if (index == 0) return collectDrops;
        if (index == 1) return blocksToHarvest;
        if (index == 2) return withStart;
        return super.getValue(index);
    }

    @Override
    public void setValue(int index, String textFieldInput)
    {
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
            // text sets false.
            if (index == 0)
                this.collectDrops = Boolean.parseBoolean(textFieldInput);
            else if (index == 1)
                this.blocksToHarvest = textFieldInput;
            else if (index == 2)
                this.withStart = Boolean.parseBoolean(textFieldInput);
        }catch (Exception ignored){}

        // The base class also receives every index, including the ones handled here.
        super.setValue(index, textFieldInput);
    }

    @Override
    public String getValueName(int index)
    {
        if (index == 0) return "Pick-Up";
        if (index == 1) return "Blocks";
        if (index == 2) return "With Start";
        return super.getValueName(index);
    }

    @Override
    public int getNumberValues()
    {
        return 3;
    }

    @Override
    public String getValuesAsString() {
        return "Start: " + startPos.getX() + " " + startPos.getY() + " " + startPos.getZ()
                + ", Pick-Up: " + collectDrops + ", With Start: " + withStart + ", Blocks: " + blocksToHarvest;
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = super.createNBT();
        nbt.putLong("startPos", startPos.asLong());
        nbt.putString("blocksToHarvest", blocksToHarvest);
        nbt.putBoolean("collectDrops", collectDrops);
        nbt.putBoolean("withStart", withStart);
        return nbt;
    }

    @Override
    protected void _readFromNBT(WrapperCompountNBT nbt)
    {
        // These keys must match the ones written in createNBT.
        startPos = BlockPos.of(nbt.getLong("startPos"));
        blocksToHarvest = nbt.getString("blocksToHarvest");
        collectDrops = nbt.getBoolean("collectDrops");
        withStart = nbt.getBoolean("withStart");
    }

    @Override
    public void encode(PacketBuffer buf)
    {
        super.encode(buf);
        // The field order here must match the reads in _decode.
        buf.writeBlockPos(startPos);
        buf.writeUtf(blocksToHarvest);
        buf.writeBoolean(collectDrops);
        buf.writeBoolean(withStart);
    }

    @Override
    protected void _decode(PacketBuffer buf)
    {
        startPos = buf.readBlockPos();
        blocksToHarvest = buf.readUtf();
        collectDrops = buf.readBoolean();
        withStart = buf.readBoolean();
    }

    @Override
    public byte getId()
    {
        return 3;
    }

    @Override
    public String getTitle()
    {
        return "Harvest Blocks";
    }


    @Override
    public boolean hasCustomEditor() {
        return true;
    }

    @Override
    public void openCustomEditor(WrapperScreen parent) {
        // The screen's coordinates are cast to int, which truncates toward zero, unlike the floor
        // used in getAffectedBlocks.
        ClientHelper.setScreen(new CreatePosScreen(parent,
                nodePos -> this.startPos = new BlockPos((int) nodePos.x, (int) nodePos.y, (int) nodePos.z)
                , startPos).setIntOnly());
    }

    @Override
    public BlockPos getNodePosition() {
        return startPos;
    }

    @Override
    public boolean mustPathToNode() {
        return false;
    }
}
