/*
 * Builds one symbol image per file, feeding each line to both a deprecated SymbolType and a
 * TSFixedImage, and adds only the image to the pack at endRead.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.signs.SymbolType;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

public class SymbolConfigReader implements PackLineReader {
	@Deprecated
	private SymbolType symbol;
	private TSFixedImage currentSign;
	private Pack pack;

	public SymbolConfigReader(Pack pack) {
		this.pack = pack;
	}

	@Override
	public void readLine(String fileName, String line) {
		String[] split = PackLineReader.splitLine(line);
		if (split == null)
			return;
		String property = split[0];
		String rest = PackLineReader.valueAfterKey(line, property);
		try {
			switch (property) {
				case "name":
					symbol.setName(rest);
					currentSign.setTitle(rest);
					break;
				case "id":
					// parseShort runs first, so an id that does not fit a short, like "40000",
					// throws before the image identifier is set.
					symbol.setId(Short.parseShort(split[1]));
					// Id "12" gives the image identifier "SYMB_12".
					currentSign.setIdentifier("SYMB_" + split[1]);
					break;
				case "texture":
					symbol.setTextureName(split[1]);
					// Symbol textures resolve under textures/symbol, while sign textures use
					// textures/sign.
					currentSign.setTexture("textures/symbol", split[1]);
					break;
				case "scale":
					symbol.setScale(Float.parseFloat(split[1]));
					currentSign.setScale(Float.parseFloat(split[1]));
					break;
			}
		} catch (Exception e) {//TODO don't catch base exception
			new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
		}
	}

	@Override
	public void beginRead() {
		symbol = new SymbolType(pack.getId());
		currentSign = new TSFixedImage(pack.getId());
	}

	@Override
	public void endRead() {
		if (symbol.isValid()) {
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
