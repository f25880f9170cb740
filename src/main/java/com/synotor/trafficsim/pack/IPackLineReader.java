/*
 * Declares a reader fed one line at a time, with begin and end hooks and a finished flag.
 */
package com.synotor.trafficsim.pack;

public interface IPackLineReader {
    void readLine(String line);
    void beginRead();
    void endRead();
    boolean isFinished();
}
