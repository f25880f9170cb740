/*
 * Checked exception whose message prefixes the detail with the pack's title, for example "Failed
 * to load X pack! detail".
 */
package com.synotor.trafficsim.util.exceptions;

import com.synotor.trafficsim.pack.Pack;

public class PackLoadingException extends Exception {
    public PackLoadingException(Pack pack, String message) {
        super("Failed to load " + pack.getTitle() + " pack! " + message);
    }
}
