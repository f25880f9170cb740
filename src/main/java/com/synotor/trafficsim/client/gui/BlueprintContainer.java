/*
 * Slot container tied to one item stack. Its slots accept only stacks whose item is an
 * ItemBlueprint. When a player is removed, the slot contents are written into that stack's tag
 * through the blueprint item's writeInventoryToNBT. The no-argument constructor leaves the stack
 * null, so that container never saves anything.
 */
package com.synotor.trafficsim.client.gui;

import com.synotor.cmf.client.gui.container.ItemStackValidator;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.trafficsim.item.ItemBlueprint;

public class BlueprintContainer extends SlotContainer {

    private WrapperItemStack blueprint;
    private final ItemStackValidator itemStackValidator;

    public BlueprintContainer() {
        this(null);
    }

    public BlueprintContainer(WrapperItemStack blueprint) {
        this.blueprint = blueprint;
        itemStackValidator = (itemStack -> itemStack != null && itemStack.getItem() instanceof ItemBlueprint);
    }

    @Override
    public boolean isItemClickable(WrapperItemStack itemStack) {
        return true;
    }

    @Override
    public void onPlayerRemoved(WrapperPlayer player) {
        // Saving is skipped for a null stack or one no longer holding a blueprint item, which also
        // guards the cast below.
        if(blueprint == null || !(blueprint.getItem() instanceof ItemBlueprint))
            return;
        WrapperCompountNBT nbt = blueprint.getOrCreateTag();
        ((ItemBlueprint)blueprint.getItem()).writeInventoryToNBT(nbt, containerInventory);
        blueprint.setTag(nbt);
    }

    @Override
    public ItemStackValidator getItemStackValidator() {
        return itemStackValidator;
    }

    @Override
    public String getRegistryName() {
        return "blueprint_container";
    }
}
