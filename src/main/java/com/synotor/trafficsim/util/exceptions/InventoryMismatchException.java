/*
 * A checked InventoryHolderException subtype that carries nothing but a message string.
 */
package com.synotor.trafficsim.util.exceptions;

public class InventoryMismatchException extends InventoryHolderException {

    public InventoryMismatchException(String message)
    {
        super(message);
    }

}
