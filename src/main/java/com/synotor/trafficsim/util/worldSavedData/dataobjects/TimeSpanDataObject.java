/*
 * Carries a time span's two dates, as nested DateDataObject instances, together with its DateType.
 * It moves them through JSON fields and a DataCoder stream and rebuilds a TimeSpan from them.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DateType;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class TimeSpanDataObject implements TSDataObject {
	@JsonValue(name = "first date")
	public DateDataObject firstDate;
	@JsonValue(name = "second date")
	public DateDataObject secondDate;
	@JsonValue(name = "time span type")
	public DateType timeSpanType;
	
	public TimeSpanDataObject() {
		
	}
	
	public TimeSpanDataObject(TimeSpan timeSpan) {
		this.firstDate = new DateDataObject(timeSpan.getFirstDate());
		this.secondDate = new DateDataObject(timeSpan.getSecondDate());
		this.timeSpanType = timeSpan.getTimeSpanType();
	}
	
	public TimeSpanDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}
	
	@Override
	public void encode(DataCoder dataOut) throws IOException {
		firstDate.encode(dataOut);
		secondDate.encode(dataOut);
		dataOut.writeByte(timeSpanType.getId());
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		firstDate = new DateDataObject(dataIn);
		secondDate = new DateDataObject(dataIn);
		timeSpanType = DateType.byId(dataIn.readByte());
	}
	
	/**
	 * Converts each date with toDate. All three fields must be non-null, and the no-arg
	 * constructor leaves them null.
	 */
	public TimeSpan toTimeSpan() {
		TimeSpan timeSpan = new TimeSpan();
		timeSpan.setFirstDate(firstDate.toDate());
		timeSpan.setSecondDate(secondDate.toDate());
		timeSpan.setTimeSpanType(timeSpanType);
		
		return timeSpan;
	}
}
