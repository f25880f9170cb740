/*
 * Base list row with up, down, copy and delete buttons drawn as coloured squares in a 2x2 grid at
 * the row's right end. Subclasses call renderIcons from their render to lay out and draw the
 * buttons, then use getMouseOverIcon in click handling to learn which one was hit. That test reads
 * the coordinates stored by the latest renderIcons, so rendering must happen before clicks are
 * resolved. Ids put in forbiddenIcons are neither drawn nor hit.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.HashSet;
import java.util.Set;

public class MovableListEntry extends WrapperScreenListEntry {

    /**
     * Button ids returned by getMouseOverIcon, which returns -1 when no allowed button is under
     * the mouse.
     */
    public static final int UP_ICON = 0;
    public static final int DOWN_ICON = 1;
    public static final int COPY_ICON = 2;
    public static final int DELETE_ICON = 3;

    protected final float iconSize;
    protected float upIconX, upIconY;
    protected float downIconX, downIconY;
    protected float copyIconX, copyIconY;
    protected float removeIconX, removeIconY;

    protected Set<Integer> forbiddenIcons = new HashSet<>();

    public MovableListEntry(float iconSize) {
        this.iconSize = iconSize;
    }

    protected final void renderIcons(WrapperScreen screen, WrapperScreenList list, int x, int y, double mouseX, double mouseY) {
        // Hover is tested before the coordinates below are reassigned, so it uses the positions
        // from the previous call; they all start at 0.
        int hoveredIcon = getMouseOverIcon(mouseX, mouseY);

        // Up and down form the right column, 5 pixels from the row's end, and copy and delete sit
        // one column left with a 2-pixel gap. The top row starts 3 pixels below y and the bottom
        // row iconSize + 2 lower, so with iconSize 8 up is at y+3 and down at y+13.
        upIconX = downIconX = (x + list.getRowWidth() - iconSize - 5);
        upIconY = copyIconY = (y + 3);
        downIconY = removeIconY = (y + iconSize + 5);
        copyIconX = removeIconX = upIconX - iconSize - 2;

        // All quads are drawn between one begin and end pair, with each label drawn right after
        // its square.
        RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
        if (!forbiddenIcons.contains(UP_ICON)) {
            // A hovered button turns emerald green; otherwise each button keeps its own colour.
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(
                            hoveredIcon == UP_ICON ? TSColors.EMERALD_GREEN : TSColors.OCEAN_BLUE),
                    RenderUtil.quadVertices(upIconX, upIconY, iconSize, iconSize));
            FontSystem.drawString(screen, TextBuilder.of("/\\"),
                    TextProperties.of(), upIconX, upIconY + 2);
        }
        if (!forbiddenIcons.contains(DOWN_ICON)) {
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(
                            hoveredIcon == DOWN_ICON ? TSColors.EMERALD_GREEN : TSColors.OCEAN_BLUE),
                    RenderUtil.quadVertices(downIconX, downIconY, iconSize, iconSize));
            FontSystem.drawString(screen, TextBuilder.of("\\/"),
                    TextProperties.of(), downIconX, downIconY + 2);
        }

        if (!forbiddenIcons.contains(COPY_ICON)) {
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(
                            hoveredIcon == COPY_ICON ? TSColors.EMERALD_GREEN : TSColors.BRIGHT_YELLOW),
                    RenderUtil.quadVertices(copyIconX, copyIconY, iconSize, iconSize));
            FontSystem.drawString(screen, TextBuilder.of("C"),
                    TextProperties.of(), copyIconX + 2, copyIconY + 2);
        }

        if (!forbiddenIcons.contains(DELETE_ICON)) {
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(
                            hoveredIcon == DELETE_ICON ? TSColors.EMERALD_GREEN : TSColors.CHRISTMAS_RED),
                    RenderUtil.quadVertices(removeIconX, removeIconY, iconSize, iconSize));
            FontSystem.drawString(screen, TextBuilder.of("R"),
                    TextProperties.of(), removeIconX + 2.5f, removeIconY + 2);
        }
        RenderSystem.QUADS.end(screen, RenderMode.COLOR);
    }

    protected int getMouseOverIcon(double mouseX, double mouseY) {
        int hoveredIcon = -1;
        // Buttons are checked in id order and the first hit wins.
        if (!forbiddenIcons.contains(UP_ICON) && MathUtil.isPointInRectangle(mouseX, mouseY, upIconX, upIconY,
                iconSize, iconSize))
            hoveredIcon = UP_ICON;
        else if (!forbiddenIcons.contains(DOWN_ICON) && MathUtil.isPointInRectangle(mouseX, mouseY, downIconX,
                downIconY, iconSize, iconSize))
            hoveredIcon = DOWN_ICON;
        else if (!forbiddenIcons.contains(COPY_ICON) && MathUtil.isPointInRectangle(mouseX, mouseY, copyIconX, copyIconY,
                iconSize, iconSize))
            hoveredIcon = COPY_ICON;
        else if (!forbiddenIcons.contains(DELETE_ICON) && MathUtil.isPointInRectangle(mouseX, mouseY, removeIconX,
                removeIconY, iconSize, iconSize))
            hoveredIcon = DELETE_ICON;
        return hoveredIcon;
    }

    /**
     * Row width left of both button columns: two icons plus the 5-pixel margin and 2-pixel gap.
     * With rowWidth 200 and iconSize 8 this is 177, the x offset of the copy column.
     */
    protected float freeSpaceLeftOfIcons(WrapperScreenList list) {
        return list.getRowWidth() - iconSize * 2 - 7;
    }

}
