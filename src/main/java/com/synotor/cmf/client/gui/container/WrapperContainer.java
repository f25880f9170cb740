/*
 * Base class for container logic, meant to be subclassed and overridden. CustomContainer calls
 * init and then construct. Its defaults allow every click and do nothing on construct or player
 * removal.
 */
package com.synotor.cmf.client.gui.container;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;

import javax.annotation.Nullable;

/**
 * The wrapper for a container class.
 */
public class WrapperContainer {

    /**
     * Null until init, so addSlot, getNumberSlots and self need init to have run first.
     */
    private CustomContainer instance;

    protected WrapperInventory playerInventory;
    protected WrapperInventory containerInventory;

    /**
     * Must be called to set up the wrapper.
     * @param instance The dirty instance of the container.
     */
    public void init(final CustomContainer instance) {
        this.instance = instance;
        // Wraps the inventories that CustomContainer holds, for use by subclasses.
        this.playerInventory = new WrapperInventory(instance.playerInventory);
        this.containerInventory = new WrapperInventory(instance.containerInventory);
    }

    public void addSlot(WrapperInventory inventory, int index, int x, int y, @Nullable ItemStackValidator itemStackValidator) {
        instance.addSlot(inventory, index, x, y, itemStackValidator);
    }

    public void onPlayerRemoved(WrapperPlayer player) {}

    public void construct() {}

    public ItemStackValidator getItemStackValidator() {
        return null;
    }

    /**
     * The default lets every slot click through to normal handling.
     */
    public boolean isItemClickable(final WrapperItemStack itemStack) {
        return true;
    }

    /**
     * Serves as the key both for registration in GuiRegistry and for the type lookup in
     * CustomContainer. The default is null.
     */
    public String getRegistryName() {
        return null;
    }

    public int getNumberSlots() {
        return instance.numberSlots;
    }

    public String getTitle() {
        return "TITLE";
    }

    public CustomContainer self() {
        return instance;
    }
}
