/*
 * Holds an integer position as three public int fields that JSON, binary and NBT storage all read
 * and write. The constructors fill the fields from a Vector3i, from a DataCoder through decode, or
 * from an NBT compound through readFromNBT. As a MutableDataObject it can also be moved in place
 * through mutate. toVector3i and toBlockPos build new objects from the current fields.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.worldSavedData.MutableDataObject;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

/**
 * An integer position (a block, a node, a traffic light ...) that can be stored as binary through a
 * DataCoder, as an NBT compound or as JSON.
 */
public class Vector3iDataObject implements TSDataObject, NBTDataObject, MutableDataObject {

	@JsonValue(name = "x")
	public int x;
	@JsonValue(name = "y")
	public int y;
	@JsonValue(name = "z")
	public int z;

	public Vector3iDataObject() {}

	/**
	 * Only the coordinates are copied, through the getters, so the subclass of the given Vector3i
	 * is not kept.
	 */
	public Vector3iDataObject(Vector3i vec) {
		this.x = vec.getX();
		this.y = vec.getY();
		this.z = vec.getZ();
	}

	public Vector3iDataObject(DataCoder coder) throws IOException {
		// Expects three ints in the order encode writes them.
		decode(coder);
	}

	public Vector3iDataObject(WrapperCompountNBT nbt) {
		readFromNBT(nbt);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		// The binary form carries no keys, so this x, y, z order must stay the same as in decode.
		dataOut.writeInt(x);
		dataOut.writeInt(y);
		dataOut.writeInt(z);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		x = dataIn.readInt();
		y = dataIn.readInt();
		z = dataIn.readInt();
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putInt("x", x);
		nbt.putInt("y", y);
		nbt.putInt("z", z);
		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		// Reads back the same three int keys that createNBT writes.
		x = nbt.getInt("x");
		y = nbt.getInt("y");
		z = nbt.getInt("z");
	}

	/**
	 * X_Y_Z_INT moves the position to the given Vector3i. Other mutations are ignored.
	 */
	@Override
	public void mutate(Mutation mutation, Object value) {
		// Both the mutation kind and the value's type must match. A null value or a non-Vector3i
		// value leaves the position unchanged without an error, because instanceof is false for
		// both.
		if (mutation == Mutation.X_Y_Z_INT && value instanceof Vector3i vec) {
			this.x = vec.getX();
			this.y = vec.getY();
			this.z = vec.getZ();
		}
	}

	/**
	 * Builds a new vector on each call, so changes to the fields after this call do not reach
	 * vectors already returned.
	 */
	public Vector3i toVector3i() {
		return new Vector3i(x, y, z);
	}

	public BlockPos toBlockPos() {
		return new BlockPos(x, y, z);
	}

}
