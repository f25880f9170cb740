/*
 * Draws the background for slot screens from one texture. It draws a header sized to the slot
 * rows, a strip of slot frames per row, and the player inventory panel below.
 */
package com.synotor.trafficsim.client.gui;

import com.synotor.cmf.client.gui.container.WrapperContainerGui;
import com.synotor.cmf.client.render.RenderSystem;

import net.minecraft.util.ResourceLocation;

public abstract class SlotGui extends WrapperContainerGui {

    private static final ResourceLocation CONTAINER_BACKGROUND_LOCATION = new ResourceLocation("trafficsim", "textures/gui/container/spawning_node.png");

    @Override
    public void renderBackground() {
        RenderSystem.bindTexture(CONTAINER_BACKGROUND_LOCATION);
        int left = (getWidth() - getImageWidth()) / 2;
        int top = (getHeight() - getImageHeight()) / 2;
        // Header height is 17 plus 18 per container row.
        renderSlot(left, top, 0, 0, getImageWidth(), (getNumberRows() * 18) + 17);
        // Same centring as SlotContainer, one pixel left of its slot x, so 5 slots give 43.
        int x = getNumberSlots() < 9 ? 7 + ((9-getNumberSlots())*18)/2 : 7;

        for(int row = 0; row < getNumberRows(); row++) {
            // Every row but the last shows nine frames, and the last shows the remainder, or nine
            // when the count divides evenly. For example, 12 slots give 9 then 3.
            int rowSlotCount = (row+1) < getNumberRows() ? 9 : ((getNumberSlots() % 9) == 0 ? 9 : getNumberSlots() % 9);
            renderSlot(left + x, top + 17 + (row * 18), 0, 238, rowSlotCount * 18, 18);

        }

        // The 96-pixel inventory panel, from texture y 126, sits directly under the rows.
        renderSlot(left, top + (getNumberRows() * 18) + 17, 0, 126, getImageWidth(), 96);
    }

    @Override
    public ResourceLocation getBackgroundLocation() {
        return CONTAINER_BACKGROUND_LOCATION;
    }
}
