/*
 * An Error subclass, so unchecked; its constructor forwards the message unchanged.
 */
package com.synotor.trafficsim.util.exceptions;

public class ProgramOverflowError extends Error {

    public ProgramOverflowError(String message)
    {
        super(message);
    }

}
