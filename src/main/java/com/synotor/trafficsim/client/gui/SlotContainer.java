/*
 * Lays out container slots in rows of nine at the top, then the player's 27 main inventory slots
 * and 9 hotbar slots, moved down as container rows grow.
 */
package com.synotor.trafficsim.client.gui;

import com.synotor.cmf.client.gui.container.WrapperContainer;

public abstract class SlotContainer extends WrapperContainer {

    @Override
    public void construct() {
        // Ceiling of slots over nine, so 10 slots give 2 rows.
        int containerRows = (getNumberSlots()/9) + (getNumberSlots()%9 != 0 ? 1 : 0);
        // Four rows is the baseline, so 2 rows move the player inventory up by 36 pixels.
        int playerInventoryOffset = (containerRows - 4) * 18;
        // Fewer than nine slots are centred, so 5 slots start at 8 + 36 = 44.
        int startX = getNumberSlots() < 9 ? 8 + ((9-getNumberSlots())*18)/2 : 8;
        for(int i = 0; i < getNumberSlots(); i ++) {
            int row = i/9;
            int slotInRow = i%9;
            addSlot(containerInventory, slotInRow + row*9, startX + (18*slotInRow), 18 + ((i/9) * 18), getItemStackValidator());
        }
        for(int row = 0; row < 3; ++row)
        {
            for(int column = 0; column < 9; ++column)
            {
                addSlot(playerInventory, column + row * 9 + 9, 8 + column * 18, 103 + row * 18 + playerInventoryOffset, null);
            }
        }
        for(int column = 0; column < 9; column++) {
            addSlot(playerInventory, column, 8 + column * 18, 161 + playerInventoryOffset, null);
        }
    }
}
