/*
 * A checked Exception subclass that only forwards a message, so callers must declare or catch it.
 */
package com.synotor.trafficsim.util.exceptions;

public class RoadPaintSplitException extends Exception {

    public RoadPaintSplitException(String message)
    {
        super(message);
    }

}
