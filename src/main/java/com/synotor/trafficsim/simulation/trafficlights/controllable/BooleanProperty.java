/*
 * An on/off property that flips on each nextState call. In both NBT and packet form it writes its
 * flag after the base name and class. copy returns a separate instance with the same name and
 * flag.
 */
package com.synotor.trafficsim.simulation.trafficlights.controllable;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;

public class BooleanProperty extends BoxControllableProperty {

	private boolean value;

	public BooleanProperty(String name) {
		super(name);
	}

	@Override
	public BoxControllableProperty copy() {
		BooleanProperty copy = new BooleanProperty(name);
		copy.value = value;
		return copy;
	}

	@Override
	public void nextState() {
		value = !value;
	}

	@Override
	public String getTitle() {
		// For a set property named "Open" this gives "Open: true".
		return name + ": " + (value ? "true" : "false");
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = super.createNBT();
		nbt.putBoolean("value", value);
		return nbt;
	}

	@Override
	protected void _readFromNBT(WrapperCompountNBT nbt) {
		value = nbt.getBoolean("value");
	}

	@Override
	public void encode(PacketBuffer buffer) {
		super.encode(buffer);
		buffer.writeBoolean(value);
	}

	@Override
	protected void _decode(PacketBuffer buffer) {
		boolean value = buffer.readBoolean();
		setValue(value);
	}

	@Override
	public Boolean getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		// A non-Boolean argument throws ClassCastException, and null throws NullPointerException
		// when it is unboxed.
		this.value = (Boolean) value;
	}

}
