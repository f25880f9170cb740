package com.synotor.trafficsim.simulation.trafficlights.cycletriggers;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.screen.CreatePosScreen;
import com.synotor.trafficsim.simulation.vehicles.Detector;

/**
 * Redstone trigger bound to a block position. It tests the inherited min/max power window either
 * against a Detector's signal strength or against the strongest neighbouring signal the world
 * reports at that position. The position is written after the id and power bounds in both NBT and
 * packet form. It is chosen through a position-entry screen limited to whole numbers.
 */
public class DetectorCycleTrigger extends RedstoneCycleTrigger {

	/**
	 * Stays at the origin until the editor sets it or stored data is read.
	 */
	protected BlockPos detectorPosition = new BlockPos(0, 0, 0);

	public boolean isTriggered(Detector detector) {
		return minPower <= detector.getSignalStrength() && maxPower >= detector.getSignalStrength();
	}

	public boolean isTriggered(WrapperWorld world) {
		int signalStrength = world.getHighestNeighborSignal(detectorPosition);
		return minPower <= signalStrength && maxPower >= signalStrength;
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = super.createNBT();
		nbt.putLong("detectorPosition", detectorPosition.asLong());
		return nbt;
	}

	@Override
	protected void _readFromNBT(WrapperCompountNBT nbt) {
		super._readFromNBT(nbt);
		detectorPosition = BlockPos.of(nbt.getLong("detectorPosition"));
	}

	@Override
	public void encode(PacketBuffer buffer) {
		super.encode(buffer);
		buffer.writeBlockPos(detectorPosition);
	}

	@Override
	protected void _decode(PacketBuffer buffer) {
		// Must run after super so the two power bytes are read before the position, matching the
		// order encode writes them.
		super._decode(buffer);
		detectorPosition = buffer.readBlockPos();
	}

	@Override
	public String getValuesAsString() {
		return super.getValuesAsString() + ", X: " + detectorPosition.getX() + ", Y: " + detectorPosition.getY()
				+ " Z: " + detectorPosition.getZ();
	}

	@Override
	public void openCustomEditor(WrapperScreen parent) {
		ClientHelper.setScreen(new CreatePosScreen(parent, (blockPos) -> {
			// The chosen coordinates are cast to int and replace the stored position, so a value
			// of 10.7 becomes 10.
			detectorPosition = new BlockPos((int) blockPos.x, (int) blockPos.y, (int) blockPos.z);
		} , detectorPosition).setIntOnly());
	}

	@Override
	public boolean hasCustomEditor() {
		return true;
	}

	@Override
	public byte getId() {
		return 2;
	}

	@Override
	public String getTitle() {
		return "Positional Redstone Trigger";
	}

	public BlockPos getDetectorPosition() {
		return detectorPosition;
	}
}
