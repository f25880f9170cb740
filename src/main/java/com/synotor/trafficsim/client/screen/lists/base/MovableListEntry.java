/*
 * Draws and hit-tests up to four square action buttons (up, down, copy, remove) at the right edge
 * of a list row, laid out as two columns of two. renderIcons stores each button's position in
 * fields, and getMouseOverIcon tests the mouse against those stored positions, so hit testing
 * reflects the layout of the last render. Icon ids placed in forbiddenIcons are neither drawn nor
 * reported as hovered.
 */
package com.synotor.trafficsim.client.screen.lists.base;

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

    public static final int UP_ICON = 0;
    public static final int DOWN_ICON = 1;
    public static final int COPY_ICON = 2;
    public static final int DELETE_ICON = 3;

    protected final float iconSize;

    protected float upIconX, upIconY;
    protected float downIconX, downIconY;
    protected float copyIconX, copyIconY;
    protected float removeIconX, removeIconY;

    /**
     * Holds ids from the constants above whose buttons are skipped both when drawing and when hit
     * testing.
     */
    protected Set<Integer> forbiddenIcons = new HashSet<>();

    public MovableListEntry(float iconSize) {
        this.iconSize = iconSize;
    }

    protected final void renderIcons(WrapperScreen screen, WrapperScreenList list, int x, int y, double mouseX, double mouseY) {
        // Hover is computed before the positions below are refreshed, so it uses the previous
        // frame's layout; on the very first render every stored position is still zero.
        int hoveredIcon = getMouseOverIcon(mouseX, mouseY);
        // Example with iconSize 10, row width 200 and x 0: up and down sit at x 185, copy and
        // remove at 185 - 10 - 2 = 173; up and copy at y + 3, down and remove at y + 15.
        upIconX = downIconX = x + list.getRowWidth() - iconSize - 5;
        upIconY = copyIconY = y + 3;
        downIconY = removeIconY = y + iconSize + 5;
        copyIconX = removeIconX = upIconX - iconSize - 2;

        // All visible quads are drawn between one begin and end pair in colour mode, and the
        // hovered button turns green instead of its own colour.
        RenderSystem.QUADS.begin(screen, RenderMode.COLOR);

        if(!forbiddenIcons.contains(UP_ICON)) {
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(hoveredIcon == UP_ICON ? TSColors.EMERALD_GREEN : TSColors.OCEAN_BLUE),
                    RenderUtil.quadVertices(upIconX, upIconY, iconSize, iconSize));
            FontSystem.drawString(screen, TextBuilder.of("/\\"), TextProperties.of(), upIconX, upIconY + 2);
        }
        if(!forbiddenIcons.contains(DOWN_ICON)) {
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(hoveredIcon == DOWN_ICON ? TSColors.EMERALD_GREEN : TSColors.OCEAN_BLUE),
                    RenderUtil.quadVertices(downIconX, downIconY, iconSize, iconSize));
            FontSystem.drawString(screen, TextBuilder.of("\\/"), TextProperties.of(), downIconX, downIconY + 2);
        }
        if(!forbiddenIcons.contains(COPY_ICON)) {
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(hoveredIcon == COPY_ICON ? TSColors.EMERALD_GREEN : TSColors.BRIGHT_YELLOW),
                    RenderUtil.quadVertices(copyIconX, copyIconY, iconSize, iconSize));
            FontSystem.drawString(screen, TextBuilder.of("C"), TextProperties.of(), copyIconX + 2, copyIconY + 2);
        }
        if(!forbiddenIcons.contains(DELETE_ICON)) {
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(hoveredIcon == DELETE_ICON ? TSColors.EMERALD_GREEN : TSColors.CHRISTMAS_RED),
                    RenderUtil.quadVertices(removeIconX, removeIconY, iconSize, iconSize));
            FontSystem.drawString(screen, TextBuilder.of("R"), TextProperties.of(), removeIconX + 2.5f, removeIconY + 2);
        }

        RenderSystem.QUADS.end(screen, RenderMode.COLOR);
    }

    /**
     * Checks the icons in a fixed order (up, down, copy, remove) and returns the first hit, or -1
     * when the mouse is over no visible icon.
     */
    protected int getMouseOverIcon(double mouseX, double mouseY) {
        if(!forbiddenIcons.contains(UP_ICON) && MathUtil.isPointInRectangle(mouseX, mouseY, upIconX, upIconY, iconSize, iconSize)) {
            return UP_ICON;
        }
        if(!forbiddenIcons.contains(DOWN_ICON) && MathUtil.isPointInRectangle(mouseX, mouseY, downIconX, downIconY, iconSize, iconSize)) {
            return DOWN_ICON;
        }
        if(!forbiddenIcons.contains(COPY_ICON) && MathUtil.isPointInRectangle(mouseX, mouseY, copyIconX, copyIconY, iconSize, iconSize)) {
            return COPY_ICON;
        }
        if(!forbiddenIcons.contains(DELETE_ICON) && MathUtil.isPointInRectangle(mouseX, mouseY, removeIconX, removeIconY, iconSize, iconSize)) {
            return DELETE_ICON;
        }
        return -1;
    }

    /**
     * Equals the x offset of the copy/remove column from the row start: with row width 200 and
     * iconSize 10 it gives 200 - 20 - 7 = 173, matching the copy x computed in renderIcons.
     */
    protected float freeSpaceLeftOfIcons(WrapperScreenList list) {
        return list.getRowWidth() - iconSize * 2 - 7;
    }
}
