package com.synotor.trafficsim.client.screen.inventory;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.screen.ScreenState;
import com.synotor.trafficsim.client.screen.base.TSScreen;
import com.synotor.trafficsim.simulation.player.PlayerInventoryManager;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Vector2i;

import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Inventory screen for looking and moving inventory items
 */
public abstract class InventoryScreen extends TSScreen {
    private final Inventory[] inventories;
    private final Predicate<WrapperItemStack> itemStackValidator;
    private WrapperButton closeButton;
    private CursorSelection cursorSelection = null;
    /**
     * One Inventory per stats entry, kept in argument order. That order defines the indices used
     * in move packets and expected by updateInventories.
     */
    public InventoryScreen(@Nullable Predicate<WrapperItemStack> itemStackValidator, InventoryStats... inventoryStats) {
        super("Inventory Screen");
        this.itemStackValidator = itemStackValidator;

        inventories = new Inventory[inventoryStats.length];
        int index = 0;
        for (InventoryStats stats : inventoryStats) {
            inventories[index] = new Inventory(stats);
            index++;
        }
    }

    @Override
    public void initialize() {
        // Add our background slots
        int slotSize = 16;
        int slotGap = 2;
        int inventoryGap = 20;
        // The first pass creates every slot button at 0,0. Positions are assigned in the second
        // pass, once all buttons exist.
        for (int inventoryIndex = 0; inventoryIndex < inventories.length; inventoryIndex++) {
            Inventory inventory = inventories[inventoryIndex];

            for (int i = 0; i < inventory.stats.getContainerSize(); i++) {
                final int slot = i;
                // container is null until updateInventories runs, so slots start empty and
                // unselectable.
                WrapperItemStack itemStack = inventory.container != null ? inventory.container.getItem(slot) : null;

                SlotButton button = addButton(0, 0, slotSize, slotSize, "", new SlotButton(this, inventory, slot), () -> {
                    // When pressed
                    SlotButton sb = inventory.slotButtons[slot];
                    onSlotClicked(sb);
                });
                inventory.slotButtons[slot] = button;

                // Setup the current slot for display
                fillSlot(inventory, slot, itemStack);
            }
        }

        int topY = 50;
        int curY = topY;
        for (int inventoryIndex = 0; inventoryIndex < inventories.length; inventoryIndex++) {
            Inventory inventory = inventories[inventoryIndex];
            final int slotsPerRow = 9;
            // Nine slots per row at an 18 px pitch: 9 * 18 - 2 = 160 px wide, centered on screen.
            int invWidth = slotsPerRow * (slotSize + slotGap) - slotGap;
            int invBorder = (getWidth() - invWidth) / 2;
            int startX = invBorder;
            int curX = startX;

            inventory.cornerPos = new Vector2i(startX, curY);

            // Reposition the buttons
            SlotButton[] rearrangedSlots = rearrangeSlotsForDisplay(inventory);

            int prevRow = -1;
            for (int i = 0; i < inventory.stats.getContainerSize(); i++) {
                // Rows are 1-based: i = 0..8 gives row 1, and i = 9 gives row 2, which starts a
                // new line.
                int curRow = MathUtil.divideRoundUp(i + 1, slotsPerRow);
                // Seeds the first row so no line break happens before slot 0.
                if (prevRow == -1) prevRow = curRow;

                if (prevRow != curRow) {
                    prevRow = curRow;
                    curX = startX;
                    curY += slotSize + slotGap;
                }

                rearrangedSlots[i].setX(curX);
                rearrangedSlots[i].setY(curY);

                curX += slotSize + slotGap;
            }

            // Moves past the last row plus one more pitch, leaving room for the next inventory's
            // title above its grid.
            curY += (slotSize + slotGap) * 2;
        }

        // Add a close button
        int buttonWidth = 80;
        int buttonHeight = 20;

        closeButton = addButton((getWidth() - buttonWidth) / 2, getHeight() - buttonHeight - 10, buttonWidth, buttonHeight, "Return", new WrapperButton(), () -> onClose());
    }

    private SlotButton[] rearrangeSlotsForDisplay(Inventory inventory) {
        SlotButton[] result = new SlotButton[inventory.slotButtons.length];

        for (int i = 0; i < inventory.slotButtons.length; i++) {
            // Display position i shows the button for storage slot rearrange(i). For PLAYER,
            // display 0 shows slot 9.
            result[i] = inventory.slotButtons[inventory.stats.getStyle().rearrange(i)];
        }

        return result;
    }

    protected void onSlotClicked(SlotButton slotButton) {
        // Ignores clicks while the current state blocks interaction.
        if (getScreenState().isBlocksInteraction())
            return;

        if (cursorSelection == null) {
            // Only selectable items start a selection. Clicking an empty or rejected slot with
            // nothing selected does nothing.
            if (slotButton.validItem) {
                // Place a cursor selection on the button
                setCursorSelection(new CursorSelection(slotButton.inventory, slotButton.slot));

                // If holding shift and there is more than 1 inventory to move to
                // then immediately try to move the item on the cursor to the next inventory
                int curInvIndex = getInventoryIndex(slotButton.inventory);
                if (isShiftKeyPressed() && inventories.length > 1 && curInvIndex != -1) {
                    // Wraps around: from the last inventory, shift-click targets the first.
                    Inventory nextInv = (curInvIndex + 1 < inventories.length) ? inventories[curInvIndex + 1] : inventories[0];

                    // Get the first free slot in this inventory
                    SlotButton firstFreeSlotButton = null;
                    for (SlotButton sb : nextInv.slotButtons) {
                        // Takes the first replaceable slot in storage order, not display order.
                        if (PlayerInventoryManager.canReplaceItemStack(sb.itemStack)) {
                            firstFreeSlotButton = sb;
                            break;
                        }
                    }

                    // If there is, try to swap with that slot
                    if (firstFreeSlotButton != null) {
                        if (tryPlaceItem(cursorSelection, firstFreeSlotButton))
                            setCursorSelection(null);
                    }

                    // Returns even when no free slot is found or placement fails, leaving the item
                    // on the cursor.
                    return;
                }
            }
        } else {
            // We have an item selection, try to place the items
            // in this position on this inventory
            if (tryPlaceItem(cursorSelection, slotButton)) {
                // Success, unselect the item
                setCursorSelection(null);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // If the mouse was clicked on a button, let the button handle it
        if (super.mouseClicked(mouseX, mouseY, button))
            return true;

        // Clicked outside any button, clear the item selection
        setCursorSelection(null);
        // Reached only when no widget consumed the click, after the selection was cleared.
        return false;
    }

    @Override
    public void tick() {

    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        for (Inventory inv : inventories) {
            // The title sits one text line above the grid corner set in initialize.
            FontSystem.drawString(this, TextBuilder.of(TextColor.BLUE).text(inv.stats.getTitle()), TextProperties.of(), inv.cornerPos.getX(), inv.cornerPos.getZ() - FontSystem.textHeight());
        }

        super.render(mouseX, mouseY, partialTicks);
        // The cursor item is drawn after the widgets, so it stays on top of the slots.
        renderCursor(mouseX, mouseY);

        if (getScreenState() != ScreenState.NORMAL) {
            FontSystem.drawString(this, TextBuilder.of(TextColor.RED).text(getScreenStateText()), TextProperties.of().centered(true), getWidth() / 2, 5);
        }
    }

    private void renderCursor(int mouseX, int mouseY) {
        if (cursorSelection == null)
            return;

        WrapperItemStack itemStack = cursorSelection.getItemStack();
        // The source slot may have become empty or lost its container, in which case nothing
        // floats.
        if (itemStack == null || itemStack.isEmpty())
            return;

        RenderSpecific.renderFloatingItem(this, itemStack, mouseX, mouseY);
    }

    public void updateInventories(WrapperInventory... inventories) {
        // The count must match the stats given at construction, in the same order.
        if (inventories.length != this.inventories.length)
            throw new RuntimeException("Inventory length mismatch: " + inventories.length + " != " + this.inventories.length);

        int index = 0;
        for (WrapperInventory wi : inventories) {
            Inventory curInv = this.inventories[index];

            // A larger container is accepted; its slots beyond the stats size are never shown.
            if (curInv.stats.getContainerSize() > wi.getContainerSize())
                throw new RuntimeException("Container size mismatch: " + curInv.stats.getContainerSize() + " > " + wi.getContainerSize());

            curInv.container = wi;
            updateSlots(curInv);
            index++;
        }
    }

    private void updateSlots(Inventory inventory) {
        for (int i = 0; i < inventory.slotButtons.length; i++) {
            fillSlot(inventory, i, inventory.container != null ? inventory.container.getItem(i) : null);
        }
    }

    /**
     * Fills the given itemStack into the SlotButton that represents slot
     * in the given inventory and updates whether it holds a valid item
     * @param inventory the inventory the slot is in
     * @param slot      the slot to get the button from
     * @param itemStack the itemstack to put in the slot (can be null)
     */
    private void fillSlot(Inventory inventory, int slot, @Nullable WrapperItemStack itemStack) {
        SlotButton slotButton = inventory.slotButtons[slot];
        slotButton.itemStack = itemStack;

        // Valid by default. Null is always invalid; otherwise the validator decides when present.
        // An empty non-null stack stays valid unless the validator rejects it.
        slotButton.validItem = true;
        // If there is no itemstack, the button is invalid
        if (itemStack == null) {
            slotButton.validItem = false;
        } else {
            // If there is an itemstack validator, make sure it is valid according to this validator
            if (itemStackValidator != null)
                slotButton.validItem = itemStackValidator.test(itemStack);
        }
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public final int getNumberInventories() {
        return this.inventories.length;
    }

    /**
     * Whether the given cursorSelection can be placed on the given slotButton
     * @return true if player can place the item on cursor on the slotButton
     */
    protected boolean tryPlaceItem(CursorSelection cursorSelection, SlotButton slotButton) {
        // The base screen accepts every placement without moving anything; subclasses perform the
        // move.
        return true;
    }

    void setCursorSelection(@Nullable CursorSelection cursorSelection) {
        this.cursorSelection = cursorSelection;
    }

    @Nullable
    CursorSelection getCursorSelection() {
        return this.cursorSelection;
    }

    @Override
    public void setScreenState(ScreenState screenState) {
        // If the state is about to block interaction, then clear item selection
        if (screenState.isBlocksInteraction()) setCursorSelection(null);

        super.setScreenState(screenState);
    }

    public int getInventoryIndex(Inventory inventory) {
        for (int i = 0; i < this.inventories.length; i++) {
            if (this.inventories[i] == inventory) {
                return i;
            }
        }

        // Returns -1 when the inventory is not one of this screen's. Callers check for it before
        // using the index.
        return -1;
    }
}
