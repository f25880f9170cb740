/*
 * Slot container saved into a toolbox item stack. Its slots take items from the trafficsim
 * packages. When a player is removed, the slot inventory is written into the toolbox stack's tag
 * through the toolbox item's writeInventoryToNBT.
 */
package com.synotor.trafficsim.client.gui;

import com.synotor.cmf.client.gui.container.ItemStackValidator;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.trafficsim.item.ItemToolbox;

public class ToolBoxContainer extends SlotContainer {

    private WrapperItemStack toolbox;

    private final ItemStackValidator itemStackValidator;

    public ToolBoxContainer() {
        this(null);
    }

    public ToolBoxContainer(WrapperItemStack toolbox) {
        this.toolbox = toolbox;
        // A stack is accepted when its item class, or for block items the block's class, has a
        // canonical name starting with com.synotor.trafficsim. Toolbox items are excluded even
        // though they match, so a toolbox cannot be placed inside a toolbox.
        itemStackValidator = (itemStack -> (itemStack != null && (itemStack.getItem().getClass().getCanonicalName().startsWith("com.synotor.trafficsim") || (itemStack.getItem().isBlockItem() && itemStack.getItem().getBlock().getClass().getCanonicalName().startsWith("com.synotor.trafficsim"))) && !(itemStack.getItem() instanceof ItemToolbox)));
    }

    @Override
    public boolean isItemClickable(WrapperItemStack itemStack) {
        // Clicks on toolbox stacks are refused, and every other stack is clickable.
        return !(itemStack.getItem() instanceof ItemToolbox);
    }

    @Override
    public void onPlayerRemoved(WrapperPlayer player) {
        // Nothing is saved for the no-argument constructor's null stack or for a stack that no
        // longer holds a toolbox.
        if(toolbox == null || !(toolbox.getItem() instanceof ItemToolbox))
            return;
        WrapperCompountNBT nbt = toolbox.getOrCreateTag();
        ((ItemToolbox)toolbox.getItem()).writeInventoryToNBT(nbt, containerInventory);
        toolbox.setTag(nbt);
    }

    @Override
    public ItemStackValidator getItemStackValidator() {
        return itemStackValidator;
    }

    @Override
    public String getRegistryName() {
        return "toolbox_container";
    }
}
