/*
 * A slot that accepts a stack only when its ItemStackValidator returns true.
 */
package com.synotor.cmf.client.gui.container;

import com.synotor.cmf.item.WrapperItemStack;

import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.container.Slot;
import net.minecraft.item.ItemStack;

/**
 * A restricted slot.
 */
public class RestrictedSlot extends Slot {

    private ItemStackValidator validator;

    public RestrictedSlot(IInventory container, int index, int x, int y, ItemStackValidator validator) {
        super(container, index, x, y);
        this.validator = validator;
    }

    @Override
    public boolean func_75214_a(ItemStack itemStack) {
        // Wraps the stack and returns the validator's answer.
        return validator.isValid(new WrapperItemStack(itemStack));
    }
}
