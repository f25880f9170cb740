/*
 * Adds reading a whole file from an input stream, with its path, to the line-reader contract.
 */
package com.synotor.trafficsim.pack;

import java.io.IOException;
import java.io.InputStream;

public interface IPackFileReader extends IPackLineReader {
    void read(String filePath, InputStream inputStream) throws IOException;
}
