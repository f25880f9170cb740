/*
 * An unchecked IllegalArgumentException whose message names the pack, the file and the line that
 * could not be read; the second constructor appends a reason after a space.
 */
package com.synotor.trafficsim.util.exceptions;

import com.synotor.trafficsim.pack.Pack;

public class PackArgumentLoadingException extends IllegalArgumentException {

    public PackArgumentLoadingException(Pack pack, String fileName, String line)
    {
        // The pack is joined through string concatenation, so its toString form appears, and a
        // null pack prints as null.
        super("Failed to read argument in " + pack + ":" + fileName + "! Could not pass line: " + line);
    }

    /**
     * The message adds the reason the line was refused.
     */
    public PackArgumentLoadingException(Pack pack, String fileName, String line, String reason)
    {
        super("Failed to read argument in " + pack + ":" + fileName + "! Could not pass line: " + line + " " + reason);
    }

}
