/*
 * Holds a position offset and a rotation, each on three axes, copied from a Transform. It moves
 * them through JSON fields, a DataCoder stream and an NBT compound, and rebuilds a Transform from
 * them.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class TransformDataObject implements TSDataObject, NBTDataObject {
	@JsonValue(name = "x offset")
	public float xOffset;
	@JsonValue(name = "y offset")
	public float yOffset;
	@JsonValue(name = "z offset")
	public float zOffset;
	@JsonValue(name = "x rotation")
	public float xRotation;
	@JsonValue(name = "y rotation")
	public float yRotation;
	@JsonValue(name = "z rotation")
	public float zRotation;
	
	public TransformDataObject() {
		
	}
	
	public TransformDataObject(Transform transform) {
		this.xOffset = transform.xOffset;
		this.yOffset = transform.yOffset;
		this.zOffset = transform.zOffset;
		this.xRotation = transform.xRotation;
		this.yRotation = transform.yRotation;
		this.zRotation = transform.zRotation;
	}
	
	public TransformDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		dataOut.writeFloat(xOffset);
		dataOut.writeFloat(yOffset);
		dataOut.writeFloat(zOffset);
		dataOut.writeFloat(xRotation);
		dataOut.writeFloat(yRotation);
		dataOut.writeFloat(zRotation);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		xOffset = dataIn.readFloat();
		yOffset = dataIn.readFloat();
		zOffset = dataIn.readFloat();
		xRotation = dataIn.readFloat();
		yRotation = dataIn.readFloat();
		zRotation = dataIn.readFloat();
	}

	@Override
	public WrapperCompountNBT createNBT() {
		// The NBT keys are the camelCase field names, not the spaced JSON names such as "x
		// offset", so keys cannot be shared between the two formats.
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putFloat("xOffset", xOffset);
		nbt.putFloat("yOffset", yOffset);
		nbt.putFloat("zOffset", zOffset);
		nbt.putFloat("xRotation", xRotation);
		nbt.putFloat("yRotation", yRotation);
		nbt.putFloat("zRotation", zRotation);
		
		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		xOffset = nbt.getFloat("xOffset");
		yOffset = nbt.getFloat("yOffset");
		zOffset = nbt.getFloat("zOffset");
		xRotation = nbt.getFloat("xRotation");
		yRotation = nbt.getFloat("yRotation");
		zRotation = nbt.getFloat("zRotation");
	}
	
	public Transform toTransform() {
		// The arguments follow the same order as the fields, offsets first and then rotations.
		return new Transform(xOffset, yOffset, zOffset, xRotation, yRotation, zRotation);
	}
}
