/*
 * Stores a block position, a fractional offset and a yaw angle for stream and JSON storage, and
 * rebuilds a DirectionalPositionOffsetable from them. A read-only legacy rotation value from JSON
 * is converted into yaw by getYaw.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.math.DirectionalPositionOffsetable;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class DirectionalPositionOffsetableDataObject implements TSDataObject {
	
	@JsonValue(name = "position")
	public Vector3iDataObject position;
	@JsonValue(name = "offset")
	public Vector3dDataObject offset;
	/**
	 * -1 means no legacy value was given; any other value overrides yaw in getYaw.
	 */
	@JsonValue(name = "rotation", readOnly = true)
	public int rotationLegacy = -1;
	@JsonValue(name = "yaw")
	public float yaw;
	
	public DirectionalPositionOffsetableDataObject() {}
	
	public DirectionalPositionOffsetableDataObject(DirectionalPositionOffsetable pos) {
		this.position = new Vector3iDataObject(pos.getBlockPos());
		this.offset = new Vector3dDataObject(pos.getOffset());
		this.yaw = pos.getYaw();
	}
	
	public DirectionalPositionOffsetableDataObject(DataCoder dataIn) throws IOException {
		this.decode(dataIn);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		position.encode(dataOut);
		offset.encode(dataOut);
		// Goes through getYaw so a legacy rotation is converted before writing; the stream carries
		// no rotation field.
		dataOut.writeFloat(getYaw());
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		position = new Vector3iDataObject(dataIn);
		offset = new Vector3dDataObject(dataIn);
		yaw = dataIn.readFloat();
	}
	
	public DirectionalPositionOffsetable toDirectionalPositionOffsetable() {
		return new DirectionalPositionOffsetable(position.x, position.y, position.z, getYaw(), offset.x, offset.y, offset.z);
	}
	
	//___Legacy Converters___

	public float getYaw() {
		if(rotationLegacy != -1) { //Converter.
			// Each step is 22.5 degrees, 16 steps to a full turn, shifted by -180: step 0 gives
			// -180, step 8 gives 0, step 12 gives 90. The result replaces the stored yaw.
			yaw = (float) rotationLegacy * 22.5F - 180.0F;
		}
		return yaw;
	}

}
