/*
 * Shows the parent edit screen's list as selectable rows, one per item, with icons to move an item
 * up or down, copy it or remove it. refreshList rebuilds the rows from the screen's list, so each
 * row keeps the item's index at build time. render stores the mouse position for the rows' icon
 * hover and highlights the selected row before the rows draw themselves. Clicks go back to the
 * screen, which owns the list and the selection.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.EditListScreen;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.Arrays;

@SuppressWarnings("ConstantConditions")
public class EditListList<T> extends TSScreenList
{
    private final EditListScreen<T> screen;

    /**
     * Cached on each frame so a row's render, whose signature carries no mouse position, can pass
     * it to renderIcons.
     */
    private double mouseX, mouseY;

    public EditListList(EditListScreen<T> parent)
    {
        super(parent);
        screen = parent;
    }

    @Override
    public void refreshList()
    {
        clearEntries();
        for(int i = 0; i < screen.getList().size(); i++)
            addEntry(new EditListListEntry(i, screen.getList().get(i)));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        this.mouseX = mouseX;
        this.mouseY = mouseY;

        renderDefaultTransparentBackground();
        // Runs before super.render, so canRender still holds the value from the previous frame's
        // row drawing.
        renderSelection((entry, index) -> {
            return ((EditListListEntry) entry).index == screen.getSelectedIndex() && ((EditListListEntry) entry).canRender;
        });

        super.render(mouseX, mouseY, partialTicks);
    }

    public class EditListListEntry extends MovableListEntry
    {
        final int index;
        final T item;

        private boolean canRender;

        public EditListListEntry(int index, T item)
        {
            super(getItemHeight() / 2 - 4);

            this.index = index;
            this.item = item;

            // Icons 0 and 1 are move up and down, 2 is copy and 3 is remove. Hiding them here
            // matches the actions that mouseClicked dispatches.
            if(!screen.isCanCopy())
                forbiddenIcons.add(2);
            if(!screen.isCanMove())
                forbiddenIcons.addAll(Arrays.asList(0, 1));
            if(!screen.isCanRemove())
                forbiddenIcons.add(3);
        }

        @Override
        public void render(int y, int x)
        {
            // Hides a row whose bottom passes the list bottom by more than one pixel. With y0 20,
            // height 100 and item height 24, a row at y 100 ends at 124, which is past 121, so it
            // is hidden.
            if(getY0() + getHeight() + 1 < y + getItemHeight())
            {
                canRender = false;
                return;
            }
            canRender = true;

            RenderSystem.QUADS.begin(parent, RenderMode.COLOR);
            // Alternates a darker and a lighter stripe by even or odd index. The stripe is inset 2
            // pixels from the top and 4 pixels from the row's width and height.
            RenderSystem.QUADS.draw(parent, RenderMode.COLOR, RenderProperties.of(index % 2 == 0 ? TSColors.BLACK : TSColors.BLACK.add(0.15f)), RenderUtil.quadVertices(x, y + 2, getRowWidth() - 4, getItemHeight() - 4));
            RenderSystem.QUADS.end(parent, RenderMode.COLOR);

            renderIcons(parent, EditListList.this, x, y, mouseX, mouseY);

            if(screen.renderTextSupplier != null)
            {
                int curY = y + 3;
                // Each supplied line is stacked below the last with a one-pixel gap.
                for(TextBuilder msg : screen.renderTextSupplier.apply(item))
                {
                    FontSystem.drawString(parent, msg, TextProperties.of(), x + 1, curY);
                    curY += FontSystem.textHeight() + 1;
                }
            }
            else
                FontSystem.drawString(parent, TextBuilder.of("No text supplier found!"), TextProperties.of(), x + 1, y + 3);

        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button)
        {
            // A click always selects the row first, even when it hits no icon. Any icon value
            // other than 0 to 3 leaves the click as a plain selection, and the click always counts
            // as handled.
            screen.selectIndex(index);

            int hoveredIcon = getMouseOverIcon(mouseX, mouseY);
            if(hoveredIcon == 0)
                screen.move(index, -1);
            else if(hoveredIcon == 1)
                screen.move(index, 1);
            else if(hoveredIcon == 2)
                screen.copy(index);
            else if(hoveredIcon == 3)
                screen.remove(index);

            return true;
        }
    }
}
