/*
 * An unchecked IllegalArgumentException whose message gives the canonical class name of the data
 * that failed to wrap, or the word null when the data is null.
 */
package com.synotor.trafficsim.util.exceptions;

public class ProgramCacheEntryWrappingException extends IllegalArgumentException {

    public ProgramCacheEntryWrappingException(Object data)
    {
        super("Invalid program cache entry. Failed to wrap or unwrap data of type: " + (data == null ? "null" : data.getClass().getCanonicalName()));
    }

}
