/*
 * Builds one wheel type per file. A fresh type is filled key by key and added to the pack at
 * endRead only if it is valid. Vehicle lines look wheels up in the pack, so a wheel can be used
 * there only after its endRead has run.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.vehicles.WheelType;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

public class WheelConfigReader extends SyncedPackReader {

	private WheelType wheelType;
	private Pack pack;

	public WheelConfigReader(Pack pack) {
		this.pack = pack;
	}

	@Override
	public void readLine(String fileName, String line) {
		super.readLine(fileName, line);
		String[] split = PackLineReader.splitLine(line);
		if (split == null)
			return;
		String property = split[0];
		String rest = PackLineReader.valueAfterKey(line, property);
		try {
			switch (property) {
				case "name":
					// rest keeps spaces, so a wheel name may be several words.
					wheelType.name = rest;
					break;
				case "id":
					wheelType.identifier = split[1];
					break;
				case "circumference":
					// A non-numeric circumference throws, the line is skipped, and the earlier
					// value stays.
					wheelType.circumference = Float.parseFloat(split[1]);
					break;
				case "model":
					wheelType.model = ModelStack.createIfAbsent(wheelType.model);
					wheelType.model.setModelName(split[1]);
					break;
				case "textures":
					for (int i = 1; i < split.length; i++)
						wheelType.textureLocations.add(TSTexture.build(pack, split[i]));
					break;
				case "texture":
					wheelType.textureLocations.add(TSTexture.build(pack, split[1]));
					break;
			}
		} catch (Exception e) {
			new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
		}
	}

	@Override
	public void beginRead() {
		wheelType = new WheelType(pack.getId());
	}

	@Override
	public void endRead() {
		// The base reader finishes before validation, so it runs even when an invalid wheel is
		// dropped.
		super.endRead();
		if (wheelType.isValid())
			pack.addWheelType(wheelType);
	}

	@Override
	public boolean isFinished() {
		return false;
	}

}
