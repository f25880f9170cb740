/*
 * Holds a texture's pack and location strings, either of which may be null. It moves them between
 * TSTexture, a DataCoder stream and an NBT compound.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class TSTextureDataObject implements TSDataObject, NBTDataObject {
	
	@JsonValue(name = "pack")
	public String pack;
	@JsonValue(name = "location")
	public String location;
	
	public TSTextureDataObject() {
		
	}
	
	public TSTextureDataObject(TSTexture texture) {
		this.pack = texture.getPack();
		this.location = texture.getLocation();
	}
	public TSTextureDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}
	
	public TSTextureDataObject(WrapperCompountNBT nbt) {
		readFromNBT(nbt);
	}
	
	@Override
	public void encode(DataCoder dataOut) throws IOException {
		dataOut.writeBoolean(pack != null);
		if(pack != null)
			dataOut.writeUTF(pack);
		dataOut.writeBoolean(location != null);
		if(location != null)
			dataOut.writeUTF(location);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		if(dataIn.readBoolean())
			pack = dataIn.readUTF();
		if(dataIn.readBoolean())
			location = dataIn.readUTF();
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		if(pack != null)
			nbt.putString("pack", pack);
		if(location != null)
			nbt.putString("location", location);
		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		if(nbt.contains("pack"))
			pack = nbt.getString("pack");
		if(nbt.contains("location"))
			location = nbt.getString("location");
	}
	
	public TSTexture toTSTexture() {
		return new TSTexture(pack, location);
	}
	
	
}
