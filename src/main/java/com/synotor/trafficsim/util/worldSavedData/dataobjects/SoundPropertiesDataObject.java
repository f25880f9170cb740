/*
 * Holds a sound's volume, pitch, full-volume distance, maximum distance and looping flag as plain
 * fields. It converts them to and from SoundProperties and carries them through JSON fields, a
 * DataCoder stream or an NBT compound. The stream form has no tags and depends on position, so
 * encode and decode must keep the same field order. The NBT keys use the same names as the JSON
 * fields.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.client.audio.SoundProperties;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

@JsonIgnoreUnknownValues
public class SoundPropertiesDataObject implements TSDataObject, NBTDataObject {
    /**
     * These starting values hold for an object made with the no-arg constructor until its fields
     * are set; the other constructors overwrite every field.
     */
    @JsonValue(name = "volume")
    public float volume = 1f;
    @JsonValue(name = "pitch")
    public float pitch = 1f;
    @JsonValue(name = "max_distance_full_volume")
    public float maxDistanceFullVolume = 1f;
    @JsonValue(name = "max_distance")
    public float maxDistance = 30f;
    @JsonValue(name = "looping")
    public boolean isLooping = false;
	
	public SoundPropertiesDataObject() {
		
	}
	
	public SoundPropertiesDataObject(SoundProperties properties) {
		this.volume = properties.volume;
		this.pitch = properties.pitch;
		this.maxDistanceFullVolume = properties.maxDistanceFullVolume;
		this.maxDistance = properties.maxDistance;
		this.isLooping = properties.isLooping;
	}
	
	public SoundPropertiesDataObject(DataCoder datain) throws IOException {
		decode(datain);
	}
	
	public SoundPropertiesDataObject(WrapperCompountNBT nbt) {
		readFromNBT(nbt);
	}
	
	@Override
	public void encode(DataCoder dataOut) throws IOException {
		dataOut.writeFloat(volume);
		dataOut.writeFloat(pitch);
		dataOut.writeFloat(maxDistanceFullVolume);
		dataOut.writeFloat(maxDistance);
		dataOut.writeBoolean(isLooping);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		volume = dataIn.readFloat();
		pitch = dataIn.readFloat();
		maxDistanceFullVolume = dataIn.readFloat();
		maxDistance = dataIn.readFloat();
		isLooping = dataIn.readBoolean();
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putFloat("volume", volume);
		nbt.putFloat("pitch", pitch);
		nbt.putFloat("max_distance_full_volume", maxDistanceFullVolume);
		nbt.putFloat("max_distance", maxDistance);
		nbt.putBoolean("looping", isLooping);
		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		// Every field is overwritten from the compound, so values set at construction do not
		// survive a read. The keys must match the ones createNBT writes.
		volume = nbt.getFloat("volume");
		pitch = nbt.getFloat("pitch");
		maxDistanceFullVolume = nbt.getFloat("max_distance_full_volume");
		maxDistance = nbt.getFloat("max_distance");
		isLooping = nbt.getBoolean("looping");
	}
	
	/**
	 * Copies each field into a new SoundProperties, so changing this object afterwards does not
	 * change the returned one.
	 */
	public SoundProperties toSoundProperties() {
		SoundProperties sp = new SoundProperties();
		sp.volume = this.volume;
		sp.pitch = this.pitch;
		sp.maxDistanceFullVolume = this.maxDistanceFullVolume;
		sp.maxDistance = this.maxDistance;
		sp.isLooping = this.isLooping;
		return sp;
	}

}
