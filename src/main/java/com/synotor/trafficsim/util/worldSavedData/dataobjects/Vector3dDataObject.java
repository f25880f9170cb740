/*
 * Holds a position as three public double fields that JSON, binary and NBT storage all read and
 * write. The constructors fill the fields from a live Vector3d, from a DataCoder through decode,
 * or from an NBT compound through readFromNBT. encode and decode must agree on field order, and
 * createNBT and readFromNBT must agree on keys. toVector3d turns the stored values back into a
 * vector.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

/**
 * A double vector that can be stored as binary through a DataCoder, as an NBT compound or as JSON.
 * Any Vector3d (a Location too) keeps only its x, y and z here.
 */
public class Vector3dDataObject implements TSDataObject, NBTDataObject {

	@JsonValue(name = "x")
	public double x;
	@JsonValue(name = "y")
	public double y;
	@JsonValue(name = "z")
	public double z;

	public Vector3dDataObject() {}

	public Vector3dDataObject(Vector3d vec) {
		this.x = vec.x;
		this.y = vec.y;
		this.z = vec.z;
	}

	/**
	 * Reads three doubles in x, y, z order, so the coder must be positioned at the start of data
	 * written by encode.
	 */
	public Vector3dDataObject(DataCoder coder) throws IOException {
		decode(coder);
	}

	public Vector3dDataObject(WrapperCompountNBT nbt) {
		readFromNBT(nbt);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		// The binary form carries no keys, so this x, y, z order must stay the same as in decode.
		dataOut.writeDouble(x);
		dataOut.writeDouble(y);
		dataOut.writeDouble(z);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		x = dataIn.readDouble();
		y = dataIn.readDouble();
		z = dataIn.readDouble();
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putDouble("x", x);
		nbt.putDouble("y", y);
		nbt.putDouble("z", z);
		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		// Reads back the same three keys that createNBT writes.
		x = nbt.getDouble("x");
		y = nbt.getDouble("y");
		z = nbt.getDouble("z");
	}

	/**
	 * Builds a new vector on each call, so later changes to the fields do not reach vectors
	 * already returned.
	 */
	public Vector3d toVector3d() {
		return new Vector3d(x, y, z);
	}

}
