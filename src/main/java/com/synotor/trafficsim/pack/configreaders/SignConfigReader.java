package com.synotor.trafficsim.pack.configreaders;

import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.signs.FixedSignData;
import com.synotor.trafficsim.simulation.signs.SignData;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

/**
 * Builds one sign per file. Every line updates both the deprecated FixedSignData and the
 * TSFixedImage; endRead registers both (the sign data on the client, where this reader runs).
 */
public class SignConfigReader implements PackLineReader {

	@Deprecated
	private FixedSignData sign;
	private TSFixedImage currentSign;
	private Pack pack;

	public SignConfigReader(Pack pack) {
		this.pack = pack;
	}

	@Override
	public void readLine(String fileName, String line) {
		String[] split = PackLineReader.splitLine(line);
		if (split == null)
			return;
		String property = split[0];
		// This is the line without its leading property word and an inline comment, so a value such
		// as a name can contain spaces.
		String rest = PackLineReader.valueAfterKey(line, property);
		try {
			switch (property) {
				case "name":
					sign.setName(rest);
					// The default identifier is "<sign pack>:<name>", e.g. "p:Stop". It is set
					// only if no id line came earlier. An id line after the name overwrites it.
					if (currentSign.getIdentifier() == null) {
						currentSign.setIdentifier(sign.getPack() + ":" + rest);
					}
					currentSign.setTitle(rest);
					break;
				case "id":
					currentSign.setIdentifier(split[1]);
					break;
				case "centerX":
					sign.setCenterX(Boolean.parseBoolean(split[1]));
					break;
				case "centerY":
					sign.setCenterY(Boolean.parseBoolean(split[1]));
					break;
				case "scale":
					sign.setScale(Float.parseFloat(split[1]));
					currentSign.setScale(Float.parseFloat(split[1]));
					break;
				case "texture":
					sign.setTextureName(split[1]);
					currentSign.setTexture("textures/sign", split[1]);
					break;
				// Expected tokens: x y text scale rotation r,g,b. The text is a single token.
				// Alpha is always 1. If any token is missing or unparsable, the label is dropped.
				case "defaultTextLabel":
					SignData.TextLabel defaultTextLabel = new SignData.TextLabel();
					defaultTextLabel.x = Integer.parseInt(split[1]);
					defaultTextLabel.y = Integer.parseInt(split[2]);
					defaultTextLabel.text = split[3];
					defaultTextLabel.scale = Float.parseFloat(split[4]);
					defaultTextLabel.rotation = Float.parseFloat(split[5]);
					defaultTextLabel.textColor = new Color4f(Float.parseFloat(split[6].split(",")[0]), Float.parseFloat(split[6].split(",")[1]), Float.parseFloat(split[6].split(",")[2]), 1);
					sign.addDefaultTextLabel(defaultTextLabel);
					break;
			}
		} catch (Exception e) {//TODO don't catch base exception
			new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
		}
	}

	@Override
	public void beginRead() {
		sign = new FixedSignData(pack.getId());
		currentSign = new TSFixedImage(pack.getId());
	}

	@Override
	public void endRead() {
		if (sign.isValid()) {
			SignData.putSign(sign.getName(), sign, true);
		}
		if (currentSign.isValid()) {
			pack.addTSImage(currentSign);
		}
	}

	@Override
	public boolean isFinished() {
		return false;
	}

}
