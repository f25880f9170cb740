/*
 * Shows the local player's inventory slots 0 to 35 as a grid of buttons nine columns wide, and
 * hands the clicked stack back to the caller. Each SlotButton keeps the stack that was read when
 * initialize ran, plus a validItem flag set from the optional validator. Clicking a valid slot
 * passes its stack to the receiver and switches back to the parent screen. A rejected slot only
 * tints red on hover and ignores the click. The Return button and onClose also restore the parent
 * screen instead of closing outright.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class PlayerInventoryItemPickerScreen extends WrapperScreen {

    private Consumer<WrapperItemStack> itemStackReceiver;
    private Predicate<WrapperItemStack> itemStackValidator;

    private class SlotButton extends WrapperButton {

        WrapperItemStack itemStack;
        /**
         * Stays true unless a validator is supplied and rejects the stack; both the hover tint and
         * the click handler read it.
         */
        boolean validItem = true;

        SlotButton(WrapperItemStack itemStack) {
            this.itemStack = itemStack;
        }

        @Override
        public void render(int mouseX, int mouseY, float partialTicks) {
            // The four corners of the button rectangle, in order from (getX2, getY2) around to
            // (getX, getY2), drawn as one quad.
            Vertex v0 = new Vertex(this.getX2(), this.getY2(), 0f);
            Vertex v1 = new Vertex(this.getX2(), this.getY(), 0f);
            Vertex v2 = new Vertex(this.getX(), this.getY(), 0f);
            Vertex v3 = new Vertex(this.getX(), this.getY2(), 0f);
            RenderSystem.QUADS.begin(PlayerInventoryItemPickerScreen.this, RenderMode.TRANSPARENT_COLOR);
            if(WrapperScreen.isMouseOver(this, mouseX, mouseY)) {
                // The hover tint is green for an accepted stack and red for a rejected one, both
                // at 0.2 alpha; when not hovered the slot is a faint white square.
                RenderSystem.QUADS.draw(PlayerInventoryItemPickerScreen.this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of((validItem ? TSColors.EMERALD_GREEN : TSColors.CHRISTMAS_RED).withAlpha(0.2f)), v0, v1, v2, v3);
            } else {
                RenderSystem.QUADS.draw(PlayerInventoryItemPickerScreen.this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(TSColors.WHITE.withAlpha(0.2f)), v0, v1, v2, v3);
            }
            RenderSystem.QUADS.end(PlayerInventoryItemPickerScreen.this, RenderMode.TRANSPARENT_COLOR);
            // The item is drawn after the quad batch ends so it sits on top of the tint; an empty
            // stack draws only the square.
            if(!itemStack.isEmpty())
                RenderSpecific.renderFloatingItem(PlayerInventoryItemPickerScreen.this, itemStack, getX(), getY());
        }
    }

    private List<SlotButton> slotButtons = new ArrayList<>();
    private WrapperButton closeButton;
    private WrapperScreen parent;

    public PlayerInventoryItemPickerScreen(WrapperScreen parent, Consumer<WrapperItemStack> itemStackReceiver, @Nullable Predicate<WrapperItemStack> itemStackValidator) {
        super("Player Inventory Item Picker Screen");
        this.parent = parent;
        this.itemStackReceiver = itemStackReceiver;
        this.itemStackValidator = itemStackValidator;
    }

    @Override
    public void initialize() {
        int slotSize = 16;
        int slotGap = 2;
        // Centres a row of 9 slots 16 wide with 8 gaps of 2, which is 160 pixels in total, so a
        // screen 400 wide gives startX = 120.
        int startX = (this.getWidth() - 9 * slotSize - 8 * slotGap) / 2;
        int topY = 50;
        int curX = startX;
        // Slots 0 to 8 are placed first, on a row below the other three: 50 + 48 + 4 + 10 = 112,
        // which leaves 10 pixels under the last upper row, since that row starts at 86 and ends at
        // 102.
        int curY = topY + slotSize * 3 + slotGap * 2 + 10;
        // Cleared so that index i in slotButtons is slot i again if initialize runs more than
        // once; the click handlers look buttons up by that index.
        slotButtons.clear();
        for(int i = 0; i < 36; i++) {
            if(i != 0 && i % 9 == 0) {
                curX = startX;
                // The rows for slots 9, 18 and 27 start at y = 50, 68 and 86.
                curY = topY + (i / 9 - 1) * (slotSize + slotGap);
            }
            WrapperItemStack itemStack = ClientHelper.getPlayer().getInventory().getItem(i);
            int index = i;
            SlotButton button = (SlotButton) addButton(curX, curY, slotSize, slotSize, "", new SlotButton(itemStack), () -> {
                // validItem is read through the list at click time because it is set on the button
                // only after this handler has been created.
                if(slotButtons.get(index).validItem) {
                    itemStackReceiver.accept(itemStack);
                    onClose();
                }
            });
            if(itemStackValidator != null)
                button.validItem = itemStackValidator.test(itemStack);
            slotButtons.add(button);
            curX += slotSize + slotGap;
        }
        closeButton = addButton((this.getWidth() - 80) / 2, this.getHeight() - 35, 80, 20, "Return", new WrapperButton(), () -> this.onClose());
    }

    @Override
    public void tick() { }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
