/*
 * Checked base of IllegalSlotException and InventoryMismatchException, holding only a message.
 */
package com.synotor.trafficsim.util.exceptions;

public class InventoryHolderException extends Exception {

    public InventoryHolderException(String message)
    {
        super(message);
    }

}
