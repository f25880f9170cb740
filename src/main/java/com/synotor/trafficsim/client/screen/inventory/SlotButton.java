/*
 * Draws one inventory slot as a tinted quad with its item on top, reading the owning screen's
 * cursor selection each frame to choose the tint. The button records which inventory and slot it
 * stands for. The screen fills itemStack and validItem and reads them back when the slot is
 * clicked.
 */
package com.synotor.trafficsim.client.screen.inventory;

import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.simulation.player.PlayerInventoryManager;
import com.synotor.trafficsim.util.text.TSColors;

class SlotButton extends WrapperButton {
    private final InventoryScreen inventoryScreen;
    WrapperItemStack itemStack;
    boolean validItem = true; //whether the item in this slot can be selected
    final Inventory inventory;
    final int slot;

    SlotButton(InventoryScreen inventoryScreen, Inventory inventory, int slot) {
        this.inventoryScreen = inventoryScreen;
        this.inventory = inventory;
        this.slot = slot;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {

        CursorSelection cursorSelection = inventoryScreen.getCursorSelection();
        boolean isSelected = cursorSelection != null && cursorSelection.is(inventory, slot);

        // Colorize slot
        Color4f color;
        // A selected slot is yellow and hides its item, because the screen draws the selected item
        // at the mouse instead.
        if (isSelected) {
            color = TSColors.SOFT_YELLOW.withAlpha(0.5f);
        } else if (WrapperScreen.isMouseOver(this, mouseX, mouseY)) {
            // A hovered slot is green when a click would act. With an item held and interaction
            // not blocked, the slot must be replaceable. With nothing held, the slot must hold a
            // valid item. Otherwise it is red.
            boolean validClick = ((!inventoryScreen.getScreenState().isBlocksInteraction() && cursorSelection != null && PlayerInventoryManager.canReplaceItemStack(this.itemStack)) || (cursorSelection == null && this.validItem));
            color = (validClick ? TSColors.EMERALD_GREEN : TSColors.CHRISTMAS_RED).withAlpha(0.5f);
        } else {
            color = TSColors.WHITE.withAlpha(0.2f);
        }
        // Corners run bottom-right, top-right, top-left, bottom-left around the rectangle, so the
        // four vertices form one quad.
        Vertex v0 = new Vertex(getX2(), getY2(), 0);
        Vertex v1 = new Vertex(getX2(), getY(), 0);
        Vertex v2 = new Vertex(getX(), getY(), 0);
        Vertex v3 = new Vertex(getX(), getY2(), 0);

        // Begin, draw and end use the same mode and run for every slot, so each slot is drawn as
        // its own batch.
        RenderSystem.QUADS.begin(inventoryScreen, RenderMode.TRANSPARENT_COLOR);
        RenderSystem.QUADS.draw(inventoryScreen, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(color), v0, v1, v2, v3);
        RenderSystem.QUADS.end(inventoryScreen, RenderMode.TRANSPARENT_COLOR);

        // Render the item inside this slot
        if (this.itemStack != null && !this.itemStack.isEmpty() && !isSelected) {
            RenderSpecific.renderFloatingItem(inventoryScreen, this.itemStack, getX(), getY());
        }
    }
}
