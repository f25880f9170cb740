/*
 * A checked exception under InventoryHolderException that only forwards its message upward.
 */
package com.synotor.trafficsim.util.exceptions;

public class IllegalSlotException extends InventoryHolderException {

    public IllegalSlotException(String message)
    {
        super(message);
    }

}
