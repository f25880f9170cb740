/*
 * Lists the blocks of the road builder's current pattern, one row per block, showing an item icon,
 * the block name, its quantity and its use type. The list reads and writes the selected row
 * through the owning RoadBuilderScreen. The selected row does not print quantity and type as text;
 * instead it moves the screen's shared quantity text field and block-use button into its own row.
 * Clicking a row toggles that selection.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.screen.RoadBuilderScreen;
import com.synotor.trafficsim.simulation.roads.BlockPattern;

public class BlockPatternList extends TSScreenList
{
    private final RoadBuilderScreen screen;
    
    public BlockPatternList(RoadBuilderScreen screen)
    {
        super(screen);
        this.screen = screen;
    }
    
    @Override
    public void construct()
    {
        // Background, selection highlight and top/bottom bands are all switched off here; render
        // draws its own default background instead.
        setRenderBackground(false);
        setRenderSelection(false);
        setRenderTopAndBottom(false);
    }
    
    @Override
    public void refreshList()
    {
        this.clearEntries();
        int index = 0;
        // Each entry gets its position in the block list as its index, which is the value compared
        // against the screen's selected pattern block index.
        for(BlockPattern.Block block : screen.getRoadBuilderInfo().getPattern().getBlockList()) this.addEntry(new BlockPatternListEntry(block, index++));
    }
    
    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        this.renderDefaultBackground();
        super.render(mouseX, mouseY, partialTicks);
    }
    
    @Override
    protected int getScrollbarPosition()
    {
        // Puts the scrollbar 5 pixels in from the right edge of the whole screen rather than of
        // the list.
        return screen.getWidth() - 5;
    }
    
    @Override
    public int getRowWidth()
    {
        return this.getWidth() - 30;
    }
    
    public final class BlockPatternListEntry extends WrapperScreenListEntry
    {
        WrapperItemStack itemStack;
        boolean itemStackLookedUp = false;
        BlockPattern.Block block;
        int index;
        
        public BlockPatternListEntry(BlockPattern.Block block, int index)
        {
            this.block = block;
            this.index = index;
        }
        
        @Override
        public void render(int y, int x)
        {
            // Draws only rows that fit completely inside the list vertically: with y0 = 20, height
            // = 100 and item height 30, a row at y = 90 ends at 120 and is drawn, but one at y =
            // 91 is skipped.
            if(BlockPatternList.this.getY0() + BlockPatternList.this.getHeight() >= y + BlockPatternList.this.getItemHeight() && y >= BlockPatternList.this.getY0())
            {
                // The shared text field is shown only while the selected row is visible; the else
                // branch below hides it again when that row scrolls out of bounds.
                if(screen.getSelectedPatternBlockIndex() == index) screen.patternBlockQuantityTextField.setVisible(true);
                final TextColor textColor = screen.getSelectedPatternBlockIndex() == index ? TextColor.GREEN : TextColor.WHITE;
                FontSystem.drawString(screen, TextBuilder.of(textColor).text(block.getBlockName()), TextProperties.of(), x + 23, y + 1);
                if(screen.getSelectedPatternBlockIndex() == index)
                {
                    FontSystem.drawString(screen, TextBuilder.of(textColor).text("Quantity: "), TextProperties.of(), x + 23, y + 10);
                    // Places the editable field just after the drawn "Quantity: " label, so it
                    // lines up where the number would otherwise appear.
                    screen.patternBlockQuantityTextField.setX(x + 23 + FontSystem.textWidth("Quantity: "));
                    screen.patternBlockQuantityTextField.setY(y + 10);
                    
                    FontSystem.drawString(screen, TextBuilder.of(textColor).text("Type: "), TextProperties.of(), x + 23, y + 20);
                    screen.blockUseButton.setX(x + 23 + FontSystem.textWidth("Type: "));
                    screen.blockUseButton.setY(y + 20);
                }
                else
                {
                    FontSystem.drawString(screen, TextBuilder.of(textColor).text("Quantity: " + block.getBlockQuantity()), TextProperties.of(), x + 23, y + 10);
                    FontSystem.drawString(screen, TextBuilder.of(textColor).text("Type: " + block.getBlockUse().getName()), TextProperties.of(), x + 23, y + 20);
                }
                // The registry lookup runs at most once per entry, on its first visible render;
                // the flag is set before the lookup, so it is not attempted again.
                if(!itemStackLookedUp)
                {
                    this.itemStackLookedUp = true;
                    WrapperBlock b = WrapperBlock.byRegistryName(block.getBlockName());
                    this.itemStack = new WrapperItemStack(b.getItem());
                }
                if(itemStack != null) RenderSpecific.renderFloatingItem(screen, itemStack, x + 2, y + 2);
            }
            else if(screen.getSelectedPatternBlockIndex() == index) screen.patternBlockQuantityTextField.setVisible(false);
        }
        
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button)
        {
            // Clicking the already selected row sets the index to -1, which clears the selection;
            // clicking any other row selects it.
            screen.setSelectedPatternBlockIndex(screen.getSelectedPatternBlockIndex() != index ? index : -1);
            return true;
        }
    }
}
