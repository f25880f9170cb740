/*
 * Base for conditions that drive a traffic-light cycle, each identified by a one-byte id. byId
 * maps ids 0, 1 and 2 to the redstone, time and positional triggers. Each subclass's getId must
 * return its matching id so the static readFromNBT and decode can rebuild it. The indexed value
 * methods expose getNumberValues editable fields, and the base has none.
 */
package com.synotor.trafficsim.simulation.trafficlights.cycletriggers;

import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;

public abstract class CycleTrigger {

	public static CycleTrigger byId(byte id) {
		switch (id) {
		case (0):
			return new RedstoneCycleTrigger();
		case (1):
			return new TimeCycleTrigger();
		case (2):
			return new DetectorCycleTrigger();
		}
		// Any id other than 0, 1 or 2 gives null.
		return null;
	}

	public Object getValue(int index) {
		return null;
	}

	public void setValue(int index, String textFieldInput) {
	}

	public String getValueName(int index) {
		return null;
	}

	public String getValuesAsString() {
		return "";
	}

	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putByte("id", getId());
		return nbt;
	}

	protected abstract void _readFromNBT(WrapperCompountNBT nbt);

	public static CycleTrigger readFromNBT(WrapperCompountNBT nbt) {
		byte id = nbt.getByte("id");
		try {
			// For an unknown id byId returns null, so the next call throws; the exception is
			// printed and null is returned.
			CycleTrigger cycleTrigger = byId(id);
			cycleTrigger._readFromNBT(nbt);
			return cycleTrigger;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void encode(PacketBuffer buffer) {
		buffer.writeByte(getId());
	}

	protected abstract void _decode(PacketBuffer buffer);

	public static CycleTrigger decode(PacketBuffer buffer) {
		byte id = buffer.readByte();
		try {
			CycleTrigger cycleTrigger = byId(id);
			cycleTrigger._decode(buffer);
			return cycleTrigger;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean hasCustomEditor() {
		return false;
	}

	public void openCustomEditor(WrapperScreen parent) {
	}

	public abstract byte getId();

	public abstract String getTitle();

	public int getNumberValues() {
		return 0;
	}
}
