/*
 * Reader for pack files taken as a whole stream rather than line by line. The line hooks default
 * to doing nothing and isFinished defaults to false, so an implementer only has to supply read.
 */
package com.synotor.trafficsim.pack.configreaders;

import java.io.IOException;
import java.io.InputStream;

public interface PackFileReader extends PackLineReader {

    void read(String fileName, InputStream inputStream) throws IOException;

    public default void readLine(String fileName, String line) {};
    public default void beginRead() {};
    public default void endRead() {};
    public default boolean isFinished() { return false; }
}
