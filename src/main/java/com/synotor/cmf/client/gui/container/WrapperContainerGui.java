/*
 * Client-side drawing hooks for CustomContainerGui, which calls init from its constructor and
 * renderBackground on each background pass. Its getters pass through to that screen.
 */
package com.synotor.cmf.client.gui.container;

import net.minecraft.util.ResourceLocation;

/**
 * The wrapper for a gui. It is a client only implementation.
 */
public class WrapperContainerGui {

    private CustomContainerGui instance;

    public void init(final CustomContainerGui instance) {
        this.instance = instance;
    }

    public void renderBackground() {}

    /**
     * Draws with the stack saved for the current background pass, so it only works when called
     * from within renderBackground.
     */
    public void renderSlot(int sourceX, int sourceY, int xOffset, int yOffset, int xSize, int ySize) {
        instance.func_238474_b_(instance.getCurrentMatrixStack(), sourceX, sourceY, xOffset, yOffset, xSize, ySize);
    }

    public int getNumberSlots() {
        return instance.getNumberSlots();
    }

    public int getNumberRows() {
        return instance.getNumberRows();
    }

    public int getImageWidth() {
        return instance.getImageWidth();
    }

    public int getImageHeight() {
        return instance.getImageHeight();
    }

    /**
     * The screen's width, not the image width from getImageWidth.
     */
    public int getWidth() {
        return instance.field_230708_k_;
    }

    public int getHeight() {
        return instance.field_230709_l_;
    }

    public ResourceLocation getBackgroundLocation() {
        return null;
    }
}
