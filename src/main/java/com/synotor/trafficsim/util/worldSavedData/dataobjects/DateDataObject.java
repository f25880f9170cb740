/*
 * Carries the tick, minute, day and month values of a simulation Date for stream and JSON storage,
 * and rebuilds a new Date from them through its setters.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.Date;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class DateDataObject implements TSDataObject {
	
	/**
	 * Every field starts at -1, so an object built with the no-argument constructor and never
	 * filled carries -1 throughout.
	 */
	@JsonValue(name = "ticks")
	public int ticks = -1;
	@JsonValue(name = "minutes")
	public int minutes = -1;
	@JsonValue(name = "day")
	public byte day = -1;
	@JsonValue(name = "month")
	public byte month = -1;
	
	public DateDataObject() {}
	
	public DateDataObject(Date date) {
		this.ticks = date.getTicks();
		this.minutes = date.getMinutes();
		this.day = date.getDay();
		this.month = date.getMonth();
	}
	
	public DateDataObject(DataCoder coder) throws IOException {
		decode(coder);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		// Two ints then two bytes, ten bytes with DataStreamCoder; decode reads them back in this
		// order.
		dataOut.writeInt(ticks);
		dataOut.writeInt(minutes);
		dataOut.writeByte(day);
		dataOut.writeByte(month);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		ticks = dataIn.readInt();
		minutes = dataIn.readInt();
		day = dataIn.readByte();
		month = dataIn.readByte();
	}
	
	public Date toDate() {
		Date date = new Date();
		date.setTicks(ticks);
		date.setMinutes(minutes);
		date.setDay(day);
		date.setMonth(month);
		return date;
	}

}
