/*
 * Serves as the shared base for the mod's screen lists. construct switches off the wrapper list's
 * own background, top/bottom and selection drawing, so subclasses paint their own backdrop with
 * the helpers here. Rows are 12 pixels narrower than the list, and the scrollbar sits 6 pixels
 * inside the right edge. renderSelection outlines the rows that a predicate picks.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.function.BiPredicate;

public abstract class TSScreenList extends WrapperScreenList {

    public TSScreenList(WrapperScreen parent) {
        super(parent);
    }

    @Override
    public void construct() {
        // With these defaults off, nothing is drawn behind the rows unless a subclass calls one of
        // the background helpers.
        setRenderBackground(false);
        setRenderTopAndBottom(false);
        setRenderSelection(false);
    }

    @Override
    protected int getScrollbarPosition() {
        return getX1() - 6;
    }

    @Override
    public int getRowWidth() {
        // Centred, this leaves 6 pixels on each side. For example, a 200-wide list gives 188-wide
        // rows that start at x0 + 6.
        return getWidth() - 12;
    }

    /**
     * The predicate receives each entry with its index, and every match gets a dark green outline.
     */
    protected void renderSelection(BiPredicate<WrapperScreenListEntry, Integer> entryValidator) {
        for (int i = 0; i < getSize(); i++) {
            if (entryValidator.test(getEntry(i), i)) {
                this.renderOutline(i, TSColors.DARK_GREEN);
            }
        }
    }

    protected void renderOutline(int row, Color4f color) {
        // Centres the outline horizontally so that it matches the row inset, which is (width -
        // rowWidth) / 2 = 6.
        int minX = getX0() + (getWidth() - getRowWidth()) / 2;
        int minY = getRowTop(row);
        RenderUtil.renderOutline(this.parent, minX, minY, getRowWidth(), getItemHeight(), 1.0F, color);
    }

    protected void renderDefaultTransparentBackground() {
        this.renderDefaultTransparentBackground(0, 0);
    }

    /**
     * The default colour is black at 0.6 alpha. The extend values stretch the quad above y0 and
     * below y1.
     */
    protected void renderDefaultTransparentBackground(int extendYUp, int extendYDown) {
        this.renderDefaultTransparentBackground(new Color4f(0.0F, 0.0F, 0.0F, 0.6F), extendYUp, extendYDown);
    }

    protected void renderDefaultTransparentBackground(Color4f color, int extendYUp, int extendYDown) {
        RenderSystem.QUADS.begin(this.parent, RenderMode.TRANSPARENT_COLOR);
        RenderSystem.QUADS.draw(this.parent, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(color),
                new Vertex(getX0(), getY0() - extendYUp, 0), new Vertex(getX0(), getY1() + extendYDown, 0),
                new Vertex(getX1(), getY1() + extendYDown, 0), new Vertex(getX1(), getY0() - extendYUp, 0));
        RenderSystem.QUADS.end(this.parent, RenderMode.TRANSPARENT_COLOR);
    }

    protected void renderDefaultBackground() {
        this.renderDefaultBackground(TSColors.BLACK, TSColors.WHITE);
    }

    protected void renderDefaultBackground(Color4f color, Color4f borderColor) {
        RenderSystem.QUADS.begin(this.parent, RenderMode.COLOR);
        // The border colour fills the whole rectangle first, and the inner quad inset by 3 pixels
        // is drawn over it. This leaves a 3-pixel frame, and swapping the order would hide the
        // fill.
        RenderSystem.QUADS.draw(this.parent, RenderMode.COLOR, RenderProperties.of(borderColor),
                new Vertex(getX0(), getY0(), 0), new Vertex(getX0(), getY1(), 0),
                new Vertex(getX1(), getY1(), 0), new Vertex(getX1(), getY0(), 0));
        int borderWidth = 3;
        RenderSystem.QUADS.draw(this.parent, RenderMode.COLOR, RenderProperties.of(color),
                new Vertex(getX0() + borderWidth, getY0() + borderWidth, 0), new Vertex(getX0() + borderWidth, getY1() - borderWidth, 0),
                new Vertex(getX1() - borderWidth, getY1() - borderWidth, 0), new Vertex(getX1() - borderWidth, getY0() + borderWidth, 0));
        RenderSystem.QUADS.end(this.parent, RenderMode.COLOR);
    }
}
