package com.synotor.trafficsim.simulation.signs;

import com.synotor.cmf.util.Color4f;

@Deprecated
public class Symbol extends SignAsset {

	/** The symbol this object is */
	private final SymbolType symbolType;
	
	/** The color of the symbol */
	public Color4f color = new Color4f(1, 1, 1, 1);

	public Symbol(SymbolType symbolType) {
		this.symbolType = symbolType;
	}

	/** The symbol this object is */
	public SymbolType getSymbolType() {
		return symbolType;
	}
}
