/*
 * Adds to the line reader callbacks a method that reads a whole named pack stream.
 */
package com.synotor.trafficsim.pack.configreaders;

import java.io.IOException;
import java.io.InputStream;

public interface IPackFileReader extends IPackLineReader {
	void read(final String packName, final InputStream stream) throws IOException;
}
