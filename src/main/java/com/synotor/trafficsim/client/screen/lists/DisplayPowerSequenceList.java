/*
 * Shows the parts of a display power sequence as a list. Each part is a signed integer whose
 * magnitude is a duration and whose sign marks off (negative) or on. Each row draws a shaded bar,
 * the move, copy and remove icons inherited from MovableListEntry, and the part's text. Clicking a
 * row selects the part and applies whichever icon is under the cursor. The list stores the latest
 * mouse position in render so its entries can use it to draw those icons.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.trafficlights.EditDisplayPowerSequenceScreen;
import com.synotor.trafficsim.util.text.TSColors;

public class DisplayPowerSequenceList extends TSScreenList
{
    private int mouseX;
    private int mouseY;
    private EditDisplayPowerSequenceScreen screen;
    
    public DisplayPowerSequenceList(EditDisplayPowerSequenceScreen parent)
    {
        super(parent);
        this.screen = parent;
    }
    
    @Override
    public void refreshList()
    {
        this.clearEntries();
        for(int i = 0; i < screen.getSequence().getSequence().size(); i++) addEntry(new DisplayPowerSequenceListEntry(i));
    }
    
    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        // Kept so entries, whose render receives only x and y, can pass the cursor to renderIcons.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.renderDefaultTransparentBackground();
        // Highlights the selected part only if its row was drawn on the last pass, so no highlight
        // appears for a row cut off at the bottom.
        this.renderSelection((entry, index) -> index == screen.getSelectedPartIndex() && ((DisplayPowerSequenceListEntry) entry).canRender);
        super.render(mouseX, mouseY, partialTicks);
    }
    
    public final class DisplayPowerSequenceListEntry extends MovableListEntry
    {
        private final int partIndex;
        private boolean canRender = false;
        
        public DisplayPowerSequenceListEntry(int partIndex)
        {
            // Passes half the item height minus 4 to MovableListEntry; with an item height of 24
            // this is 8.
            super(DisplayPowerSequenceList.this.getItemHeight() / 2 - 4);
            this.partIndex = partIndex;
        }
        
        @Override
        public void render(int y, int x)
        {
            // Only the bottom edge is checked, with 1 pixel of slack; rows overflowing the list's
            // bottom are skipped and marked as not renderable.
            if(DisplayPowerSequenceList.this.getY0() + DisplayPowerSequenceList.this.getHeight() + 1 >= y + DisplayPowerSequenceList.this.getItemHeight())
            {
                this.canRender = true;
                RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
                // Alternates shading by part index: even parts use plain black and odd parts black
                // with 0.15 added.
                RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(partIndex % 2 == 0 ? TSColors.BLACK : TSColors.BLACK.add(0.15F)), RenderUtil.quadVertices(x, y + 2, DisplayPowerSequenceList.this.getRowWidth() - 4, DisplayPowerSequenceList.this.getItemHeight() - 4));
                RenderSystem.QUADS.end(screen, RenderMode.COLOR);
                renderIcons(screen, DisplayPowerSequenceList.this, x, y, DisplayPowerSequenceList.this.mouseX, DisplayPowerSequenceList.this.mouseY);
                // Guards against the sequence having become shorter than this entry's index, for
                // example after a removal and before the list is rebuilt.
                if(screen.getSequence().getSequence().size() > partIndex)
                {
                    int sequencePart = screen.getSequence().getSequence().get(partIndex);
                    // A part of -40 shows as "Duration: 40 (Off)", and 0 or any positive value
                    // shows as On.
                    FontSystem.drawString(screen, TextBuilder.of("Duration: " + Math.abs(sequencePart) + " (" + (sequencePart < 0 ? "Off" : "On") + ")"), TextProperties.of(),
                            x + 1, y + 3);
                }
            }
            else this.canRender = false;
        }
        
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button)
        {
            // The part is selected on every click, even when no icon is hovered. Icon 0 moves it
            // by -1 and icon 1 by +1. Icon 2 copies it, and icon 3 removes it and plays a sound.
            screen.selectPart(partIndex);
            int hoveredIcon = this.getMouseOverIcon(mouseX, mouseY);
            if(hoveredIcon == 0) screen.moveSequencePart(partIndex, -1);
            else if(hoveredIcon == 1) screen.moveSequencePart(partIndex, 1);
            else if(hoveredIcon == 2) screen.copySequencePart(partIndex);
            else if(hoveredIcon == 3)
            {
                screen.removeSequencePart(partIndex);
                ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1.0F);
            }
            return true;
        }
    }
}
