/*
 * Turns each skin file into a texture named by pack id and file name, without reading the stream.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.TSTexture;

import java.io.InputStream;

public class SkinConfigReader implements PackFileReader {

	private Pack pack;

	public SkinConfigReader(Pack pack) {
		this.pack = pack;
	}

	@Override
	public void read(String fileName, InputStream inputStream) {
		TSTexture skinTexture = new TSTexture(pack.getId(), fileName);
		pack.addSkin(skinTexture);
		// The same texture also goes into the loader-wide skin list, not only this pack.
		PackLoader.getAllSkins().add(skinTexture);
	}

}
