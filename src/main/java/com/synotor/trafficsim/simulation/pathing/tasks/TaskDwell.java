/*
 * Holds a vehicle at a node for a set number of ticks. TaskTracker calls doTask once per tick and
 * compares its own tick count with dwellTimeTicks. canVehicleContinueJourney lets the vehicle
 * leave once the tracker marks the task completed, or at any time when the route does not end at
 * nodePos. The position and dwell time are saved to NBT and sent through packet buffers, and a
 * position screen edits the node.
 */
package com.synotor.trafficsim.simulation.pathing.tasks;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.screen.CreatePosScreen;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.util.math.MathUtil;

public class TaskDwell extends VehicleTask implements StationaryTask {

    private BlockPos nodePos;
    private int dwellTimeTicks;

    public TaskDwell(BlockPos nodePos, int dwellTimeTicks) {
        this.nodePos = nodePos;
        this.dwellTimeTicks = dwellTimeTicks;
    }

    @Override
    public boolean doTask(TaskTracker taskTracker) {
        // The tracker increments its count after this call, so the first call sees 0. With
        // dwellTimeTicks 20 the task finishes on the 21st call, and with 0 it finishes on the
        // first.
        return taskTracker.getDurationTicks() >= dwellTimeTicks;
    }

    @Override
    public boolean canVehicleContinueJourney(TaskTracker taskTracker, Node lastNodeOfCurrentRoute)
    {
        // Blocks the vehicle only while the current route ends at this task's node and the dwell
        // is not yet done.
        return !MathUtil.isSameAs(nodePos, lastNodeOfCurrentRoute) || taskTracker.isTaskCompleted();
    }
    @Override
    public Object getValue(int index)
    {
        if (index == 0) return dwellTimeTicks;
        return super.getValue(index);
    }

    @Override
    public void setValue(int index, String textFieldInput)
    {
        try {
            // Negative input is clamped to 0. Text that is not an integer throws, the exception is
            // swallowed, and the old value stays.
            int newValue = MathUtil.clamp(Integer.parseInt(textFieldInput), 0, Integer.MAX_VALUE);
            if (index == 0) this.dwellTimeTicks = newValue;
        }catch (Exception ignored){}
    }

    @Override
    public String getValueName(int index)
    {
        if (index == 0) return "Dwell Time";
        return super.getValueName(index);
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = super.createNBT();
        // These key names must match the ones read in _readFromNBT.
        nbt.putLong("blockPos", nodePos.asLong());
        nbt.putInt("dwellTimeTicks", dwellTimeTicks);
        return nbt;
    }

    @Override
    protected void _readFromNBT(WrapperCompountNBT nbt)
    {
        nodePos = BlockPos.of(nbt.getLong("blockPos"));
        dwellTimeTicks = nbt.getInt("dwellTimeTicks");
    }

    @Override
    public void encode(PacketBuffer buf)
    {
        // The fields written after the base data must be read in this same order in _decode.
        super.encode(buf);
        buf.writeBlockPos(nodePos);
        buf.writeInt(dwellTimeTicks);
    }

    @Override
    protected void _decode(PacketBuffer buf)
    {
        nodePos = buf.readBlockPos();
        dwellTimeTicks = buf.readInt();
    }

    @Override
    public byte getId()
    {
        return 0;
    }

    @Override
    public String getTitle()
    {
        return "Dwell";
    }

    @Override
    public boolean mustPathToNode() {
        return true;
    }

    @Override
    public BlockPos getNodePosition() {
        return nodePos;
    }

    @Override
    public int getNumberValues()
    {
        return 1;
    }

    @Override
    public String getValuesAsString()
    {
        return "Duration: " + dwellTimeTicks
                + ", X: " + nodePos.getX()
                + ", Y: " + nodePos.getY()
                + " Z: " + nodePos.getZ();
    }

    @Override
    public boolean hasCustomEditor() {
        return true;
    }

    @Override
    public void openCustomEditor(WrapperScreen parent) {
        // Coordinates from the screen are cast to int, which truncates toward zero.
        ClientHelper.setScreen(new CreatePosScreen(parent,
                nodePos -> this.nodePos = new BlockPos((int) nodePos.x, (int) nodePos.y, (int) nodePos.z)
                , nodePos).setIntOnly());
    }
}
