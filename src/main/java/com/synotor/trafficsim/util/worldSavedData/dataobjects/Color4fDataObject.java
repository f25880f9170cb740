/*
 * Stores a color's four float channels so it can be sent over a DataCoder, written to an NBT
 * compound, read from JSON, and turned back into a Color4f. The stream form is the four floats in
 * the order red, green, blue, alpha, and the NBT form keys each channel by its name.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class Color4fDataObject implements TSDataObject, NBTDataObject {
	
	@JsonValue(name = "red")
	public float red;
	@JsonValue(name = "green")
	public float green;
	@JsonValue(name = "blue")
	public float blue;
	@JsonValue(name = "alpha")
	public float alpha;
	
	public Color4fDataObject() {}
	
	public Color4fDataObject(Color4f color4f) {
		this.red = color4f.getRed();
		this.green = color4f.getGreen();
		this.blue = color4f.getBlue();
		this.alpha = color4f.getAlpha();
	}
	
	public Color4fDataObject(DataCoder coder) throws IOException {
		decode(coder);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		// Same channel order as decode and as DataStreamCoder.writeColor4f, so with that coder
		// either side can read what the other wrote.
		dataOut.writeFloat(red);
		dataOut.writeFloat(green);
		dataOut.writeFloat(blue);
		dataOut.writeFloat(alpha);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		red = dataIn.readFloat();
		green = dataIn.readFloat();
		blue = dataIn.readFloat();
		alpha = dataIn.readFloat();
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		// These keys must match the ones readFromNBT reads.
		nbt.putFloat("red", red);
		nbt.putFloat("green", green);
		nbt.putFloat("blue", blue);
		nbt.putFloat("alpha", alpha);
		return nbt;
	}
	
	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		red = nbt.getFloat("red");
		green = nbt.getFloat("green");
		blue = nbt.getFloat("blue");
		alpha = nbt.getFloat("alpha");
	}
	
	public Color4f toColor4f() {
		return new Color4f(red, green, blue, alpha);
	}

}
