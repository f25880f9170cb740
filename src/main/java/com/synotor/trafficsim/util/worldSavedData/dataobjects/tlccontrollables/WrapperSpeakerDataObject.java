/*
 * Converts a WrapperSpeaker to and from two stored forms: a keyless DataCoder stream
 * (encode/decode) and a named-key NBT compound (createNBT/readFromNBT). The speaker is flattened
 * into plain fields, and the speaker type is kept only as a pack name plus identifier. Sound
 * properties, offset and state each become their own nested data object. toTLCControllable builds
 * a new WrapperSpeaker from these fields and looks the speaker type up again through PackLoader.
 * Because the stream has no keys, encode and decode depend on writing and reading the same fields
 * in the same order.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.SpeakerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperSpeaker;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SMTransformDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SoundPropertiesDataObject;

import java.io.IOException;

public class WrapperSpeakerDataObject implements TLCControllableDataObject, NBTDataObject {

	public BlockPos position;
	public String controllableId;

	/**
	 * Both default to empty strings so that encode and createNBT still have a value to write when
	 * the speaker has no type. The speaker constructor only replaces them when getSpeakerType() is
	 * non-null.
	 */
	public String pack = "";
	public String identifier = "";

	public String soundName;
	public SoundPropertiesDataObject soundProperties;
	public SMTransformDataObject offset;
	public TLCControllableStateDataObject state;

	public WrapperSpeakerDataObject() {

	}

	public WrapperSpeakerDataObject(WrapperSpeaker speaker) {
		this.position = speaker.getPosition();
		this.controllableId = speaker.getControllableId();

		if (speaker.getSpeakerType() != null) {
			this.pack = speaker.getSpeakerType().pack;
			this.identifier = speaker.getSpeakerType().identifier;
		}

		this.soundName = speaker.getSoundName();
		this.soundProperties = new SoundPropertiesDataObject(speaker.getSoundProperties());
		this.offset = new SMTransformDataObject(speaker.getOffset());
		this.state = new TLCControllableStateDataObject(speaker.getState());
	}

	/**
	 * decode assigns every field, so nothing from the field initialisers survives this
	 * constructor.
	 */
	public WrapperSpeakerDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}

	public WrapperSpeakerDataObject(WrapperCompountNBT nbt) {
		readFromNBT(nbt);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		dataOut.writeBlockPos(position);
		dataOut.writeUTF(controllableId);
		dataOut.writeUTF(pack);
		dataOut.writeUTF(identifier);
		dataOut.writeUTF(soundName);
		soundProperties.encode(dataOut);
		offset.encode(dataOut);
		state.encode(dataOut);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		position = dataIn.readBlockPos();
		controllableId = dataIn.readUTF();
		pack = dataIn.readUTF();
		identifier = dataIn.readUTF();
		soundName = dataIn.readUTF();
		soundProperties = new SoundPropertiesDataObject(dataIn);
		offset = new SMTransformDataObject(dataIn);
		state = new TLCControllableStateDataObject(dataIn);
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		// The position is stored in its packed long form, and readFromNBT unpacks it with
		// BlockPos.of.
		nbt.putLong("position", position.asLong());
		nbt.putString("controllable_id", controllableId);
		nbt.putString("pack", pack);
		nbt.putString("identifier", identifier);
		nbt.putString("sound_name", soundName);
		nbt.put("sound_properties", soundProperties.createNBT());
		nbt.put("offset", offset.createNBT());
		nbt.put("state", state.createNBT());
		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		position = BlockPos.of(nbt.getLong("position"));
		// controllable_id is read only when the key is present. A compound without it leaves
		// controllableId unassigned, which is null when this is reached through the NBT
		// constructor.
		if (nbt.contains("controllable_id")) {
			controllableId = nbt.getString("controllable_id");
		}
		pack = nbt.getString("pack");
		identifier = nbt.getString("identifier");
		soundName = nbt.getString("sound_name");
		soundProperties = new SoundPropertiesDataObject(nbt.getCompound("sound_properties"));
		offset = new SMTransformDataObject(nbt.getCompound("offset"));
		state = new TLCControllableStateDataObject(nbt.getCompound("state"));
	}

	@Override
	public WrapperSpeaker toTLCControllable() {
		// The speaker is built with a null type, and the type is set afterwards only if the pack
		// name resolves to a loaded pack. If it does not, the speaker stays without a type. The
		// stored state is cast to SpeakerState, so it has to rebuild into that type.
		WrapperSpeaker speaker = new WrapperSpeaker(position, controllableId, null, soundName,
				soundProperties.toSoundProperties(), offset.toTransform(), (SpeakerState) state.toTLCControllableState());

		Pack packObj = PackLoader.getPack(pack);
		if (packObj != null) {
			speaker.setSpeakerType(packObj.getSpeakerType(identifier));
		}

		return speaker;
	}

}
