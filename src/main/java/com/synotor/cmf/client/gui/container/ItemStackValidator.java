package com.synotor.cmf.client.gui.container;

import com.synotor.cmf.item.WrapperItemStack;

/**
 * To validate a gui {@link RestrictedSlot}.
 */
public interface ItemStackValidator {

    /**
     * Validates an item.
     * @param itemStack The stack to validate.
     * @return Whether or not it is valid.
     */
    boolean isValid(final WrapperItemStack itemStack);
}
