package com.synotor.trafficsim.simulation.trafficlights.cycletriggers;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.util.math.MathUtil;

/**
 * Trigger that fires while a redstone power level lies inside an inclusive window, 1 to 15 by
 * default. The two bounds are the editable values at indices 0 and 1, stored as bytes after the
 * id.
 */
public class RedstoneCycleTrigger extends CycleTrigger {

	protected byte minPower = 1;
	protected byte maxPower = 15;

	public boolean isTriggered(int power) {
		// For min 3 and max 10, power 3 and 10 trigger but 2 and 11 do not. If min is above max,
		// nothing triggers.
		return minPower <= power && maxPower >= power;
	}

	@Override
	public Object getValue(int index) {
		if (index == 0) {
			return minPower;
		} else if (index == 1) {
			return maxPower;
		}
		return super.getValue(index);
	}

	@Override
	public void setValue(int index, String textFieldInput) {
		try {
			// Input that isn't a number or lies outside the byte range throws and is silently
			// ignored. Other input is passed through MathUtil.clamp with bounds 0 and 15, so "20"
			// stores 15. Indices other than 0 and 1 change neither bound.
			byte newValue = MathUtil.clamp(Byte.valueOf(textFieldInput), (byte) 0, (byte) 15);
			if (index == 0) {
				minPower = newValue;
			} else if (index == 1) {
				maxPower = newValue;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public String getValueName(int index) {
		if (index == 0) {
			return "Min Power";
		} else if (index == 1) {
			return "Max Power";
		}
		return super.getValueName(index);
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = super.createNBT();
		nbt.putByte("minPower", minPower);
		nbt.putByte("maxPower", maxPower);
		return nbt;
	}

	@Override
	protected void _readFromNBT(WrapperCompountNBT nbt) {
		minPower = nbt.getByte("minPower");
		maxPower = nbt.getByte("maxPower");
	}

	@Override
	public void encode(PacketBuffer buffer) {
		super.encode(buffer);
		buffer.writeByte(minPower);
		buffer.writeByte(maxPower);
	}

	@Override
	protected void _decode(PacketBuffer buffer) {
		minPower = buffer.readByte();
		maxPower = buffer.readByte();
	}

	@Override
	public String getValuesAsString() {
		return super.getValuesAsString() + "Min Power: " + minPower + ", Max Power: " + maxPower;
	}

	@Override
	public byte getId() {
		return 0;
	}

	@Override
	public String getTitle() {
		return "Redstone Trigger";
	}

	@Override
	public int getNumberValues() {
		return super.getNumberValues() + 2;
	}

}
