/*
 * Builds one speaker type per file. beginRead makes a fresh type for the pack, each readLine sets
 * the field its key names, and endRead adds the type to the pack only if it is valid.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.tileentity.speaker.SpeakerType;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

public class SpeakerConfigReader extends SyncedPackReader {

	private SpeakerType speakerType;
	private Pack pack;

	public SpeakerConfigReader(Pack pack) {
		this.pack = pack;
	}

	@Override
	public void readLine(String fileName, String line) {
		// The base reader gets every line before parsing, including lines this reader ignores or
		// fails on.
		super.readLine(fileName, line);
		String[] split = PackLineReader.splitLine(line);
		if (split == null)
			return;
		String property = split[0];
		String rest = PackLineReader.valueAfterKey(line, property);
		try {
			switch (property) {
				case "name":
					// rest keeps spaces, so a name may be several words, while the other keys use
					// only split[1].
					speakerType.name = rest;
					break;
				case "id":
					speakerType.identifier = split[1];
					break;
				case "model":
					speakerType.model = ModelStack.createIfAbsent(speakerType.model);
					speakerType.model.setModelName(split[1]);
					break;
				case "texture":
					speakerType.textureLocation = split[1];
					break;
				case "sound":
					speakerType.sound = split[1];
					break;
			}
		} catch (Exception e) {//TODO don't catch base exception
			new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
		}
	}

	@Override
	public void beginRead() {
		speakerType = new SpeakerType(pack.getId());
	}

	@Override
	public void endRead() {
		if (speakerType.isValid()) {
			pack.addSpeakerType(speakerType);
		}
	}

	@Override
	public boolean isFinished() {
		return false;
	}

}
