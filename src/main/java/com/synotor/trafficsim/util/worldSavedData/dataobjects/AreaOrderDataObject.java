/*
 * Holds an area order as a type code plus x and y coordinates, carried over a DataCoder as an int
 * and two doubles, annotated for JSON, and convertible to a boxed three-value tuple.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class AreaOrderDataObject implements TSDataObject {
	
	@JsonValue(name = "order_type")
	public int orderType;
	@JsonValue(name = "x")
	public double x;
	@JsonValue(name = "y")
	public double y;
	
	public AreaOrderDataObject() {}
	
	public AreaOrderDataObject(int orderType, double x, double y) {
		this.orderType = orderType;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Reads the fields straight from the coder, which must be positioned at bytes written by
	 * encode.
	 */
	public AreaOrderDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		// Field order must match decode; with DataStreamCoder this is 20 bytes.
		dataOut.writeInt(orderType);
		dataOut.writeDouble(x);
		dataOut.writeDouble(y);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		orderType = dataIn.readInt();
		x = dataIn.readDouble();
		y = dataIn.readDouble();
	}
	
	/*
	 * @return Tuple3d<Integer, Double, Double>
	 */
	public Tuple3d<Integer, Double, Double> toAreaOrder() {
		return new Tuple3d<Integer, Double, Double>(orderType, x, y);
	}

}
