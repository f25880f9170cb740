package com.synotor.trafficsim.client.sound;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;

public class TSSound {

	/**
	 * Loads a TSSound from a pack file line string.<br>
	 * Format: [PlayCondition]; [Type]; [PackName]:[ID]; [PackName]:[ID] ([TSSoundProperties]); [Position]
	 * @param split The line string, split by ';'.
	 * @param pack The pack this file is located in.
	 * @return A new TSSound instance.
	 */
	public static TSSound fromPackLine(String[] split, Pack pack) {
		// Without a ':' the entry is an ID in the pack holding this file; with one, the text
		// before the first ':' names the pack. "base:horn" gives pack "base", ID "horn". Any
		// further ':' parts are dropped. split[0] is not read here.
		String[] soundSplit = split[2].split(":");
		String soundPackName = soundSplit.length > 1 ? soundSplit[0] : pack.getId();
		String soundName = soundSplit.length > 1 ? soundSplit[1] : soundSplit[0];
		TSSound sound = new TSSound(soundPackName, soundName);
		
		// Same pack:ID rule for the properties reference; it is only stored here and resolved
		// later by findSoundProperties.
		String[] propertiesSplit = split[3].split(":");
		String soundPropertiesPack = propertiesSplit.length > 1 ? propertiesSplit[0] : pack.getId();
		String soundPropertiesId = propertiesSplit.length > 1 ? propertiesSplit[1] : propertiesSplit[0];
		sound.setProperties(soundPropertiesPack, soundPropertiesId);
		
		// Needs at least three comma-separated numbers; fewer throws, and extra values are
		// ignored.
		String[] posSplit = split[4].split(",");
		sound.setPosition(new Vector3d(Double.valueOf(posSplit[0]), Double.valueOf(posSplit[1]), Double.valueOf(posSplit[2])));
		
		return sound;
	}
	
	private String propertiesPack = "", propertiesId = "";
	
	private Vector3d position = new Vector3d(0, 0, 0);
	
	private final String pack, name;

	public TSSound(String pack, String name) {
		this.pack = pack;
		this.name = name;
	}
	
	/**
	 * @return The properties that are assigned to this sound.
	 */
	public TSSoundProperties findSoundProperties() {
		Pack pack = PackLoader.getPack(propertiesPack);
		if (pack == null) return null;
		return pack.getSoundProperties(propertiesId);
	}

	public String getPack() {
		return pack;
	}

	public String getName() {
		return name;
	}

	public Vector3d getPosition() {
		return position;
	}
	
	public void setPosition(Vector3d position) {
		this.position = position;
	}
	
	public void setProperties(String propertiesPack, String propertiesId) {
		this.propertiesPack = propertiesPack;
		this.propertiesId = propertiesId;
	}
	
}
