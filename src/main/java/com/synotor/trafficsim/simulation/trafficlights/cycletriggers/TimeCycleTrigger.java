/*
 * Trigger that fires while the current time lies inside a TimeSpan, counted either in game ticks
 * or as a real-world date depending on the span's type. It starts covering ticks 0 to 24000. After
 * the trigger id it serializes both span ends and the type id. It has no indexed values and is
 * edited through a dedicated time-span screen.
 */
package com.synotor.trafficsim.simulation.trafficlights.cycletriggers;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.screen.EditTimeSpanScreen;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.TimeSpan;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.TimeSpanType;

import java.util.Date;

public class TimeCycleTrigger extends CycleTrigger {

	protected TimeSpan timeSpan = new TimeSpan();

	public TimeCycleTrigger() {
		timeSpan.getFirstDate().setTicks(0);
		timeSpan.getSecondDate().setTicks(24000);
	}

	public boolean isTriggered(int mcTimeOfDay, Date currentRealLifeDate) {
		// The span type picks the input: MINECRAFT_TICKS checks the given time of day, and every
		// other type checks the real-life date.
		return timeSpan.getTimeSpanType() == TimeSpanType.MINECRAFT_TICKS ? timeSpan.isWithin(mcTimeOfDay)
				: timeSpan.isWithin(currentRealLifeDate);
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = super.createNBT();
		nbt.put("firstDate", timeSpan.getFirstDate().createNBT());
		nbt.put("secondDate", timeSpan.getSecondDate().createNBT());
		nbt.putByte("timeSpanType", timeSpan.getTimeSpanType().getId());
		return nbt;
	}

	@Override
	protected void _readFromNBT(WrapperCompountNBT nbt) {
		// Uses the full package name because the imported java.util.Date already takes the simple
		// name.
		com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.Date firstDate = com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.Date.readFromNBT(nbt.getCompound("firstDate"));
		com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.Date secondDate = com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.Date.readFromNBT(nbt.getCompound("secondDate"));
		TimeSpanType timeSpanType = TimeSpanType.byId(nbt.getByte("timeSpanType"));
		// A new TimeSpan object replaces the old one, so code still holding the previous instance
		// no longer sees this trigger's values.
		timeSpan = new TimeSpan(firstDate, secondDate);
		timeSpan.setTimeSpanType(timeSpanType);
	}

	@Override
	public void encode(PacketBuffer buffer) {
		super.encode(buffer);
		timeSpan.getFirstDate().encode(buffer);
		timeSpan.getSecondDate().encode(buffer);
		buffer.writeByte(timeSpan.getTimeSpanType().getId());
	}

	@Override
	protected void _decode(PacketBuffer buffer) {
		// Reads the first end, the second end and the type byte in the order encode writes them
		// after the id.
		com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.Date firstDate = com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.Date.decode(buffer);
		com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.Date secondDate = com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.Date.decode(buffer);
		TimeSpanType timeSpanType = TimeSpanType.byId(buffer.readByte());
		timeSpan = new TimeSpan(firstDate, secondDate);
		timeSpan.setTimeSpanType(timeSpanType);
	}

	@Override
	public String getValuesAsString() {
		return timeSpan.getFirstDate().toString(timeSpan.getTimeSpanType()) + " -> "
				+ timeSpan.getSecondDate().toString(timeSpan.getTimeSpanType());
	}

	@Override
	public void openCustomEditor(WrapperScreen parent) {
		ClientHelper.setScreen(new EditTimeSpanScreen(parent, timeSpan));
	}

	@Override
	public boolean hasCustomEditor() {
		return true;
	}

	@Override
	public byte getId() {
		return 1;
	}

	@Override
	public String getTitle() {
		return "Time Trigger";
	}
}
