/*
 * Wraps a CustomScreenList: init binds the instance, after which scrolling, selection, bounds and
 * entry access forward to it, while render draws through the parent WrapperScreen's graphics.
 * Entries live in the instance as CustomScreenList.Entry objects; getWrapperEntry maps them back
 * to wrappers and self() maps a wrapper to its entry. Hooks such as construct, refreshList,
 * onSelected, onKeyPressed, onMouseScrolled, acceptKeyPresses, getScrollbarPosition and
 * getRowWidth have empty bodies or fixed results unless overridden.
 */
package com.synotor.cmf.client.screen;

import javax.annotation.Nullable;

public class WrapperScreenList {
    private CustomScreenList instance;
    /**
     * Protected so subclasses can reach the owning screen; render needs the parent already bound
     * to its CustomScreen, since it draws with parent.self().getGraphics().
     */
    protected WrapperScreen parent;

    public WrapperScreenList(WrapperScreen parent) {
        this.parent = parent;
    }

    public void init(CustomScreenList instance) {
        this.instance = instance;
    }

    public void scrollTo(int position) { instance.scrollTo(position); }

    public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
        return false;
    }

    /**
     * Compares the scroll amount and the maximum for exact equality, so an amount of 119.5 against
     * a maximum of 120 does not count as the bottom.
     */
    public boolean isBottomReached() {
        return instance.m_93517_() == instance.m_93518_();
    }

    public void construct() {
    }

    public void refreshList() {

    }

    public void clearEntries() {
        instance.clearEntriess();
    }

    public void setRenderSelection(boolean pRenderSelection) {
        instance.m_93471_(pRenderSelection);
    }

    public int getRowTop(int pIndex) {
        return instance.m_7610_(pIndex);
    }

    public boolean isSelectedItem(int pIndex) {
        return instance.m_7987_(pIndex);
    }

    /**
     * The scroll amount at which the last entry is fully shown; 0 when all entries fit.
     */
    public int getMaxScrollAmount() {
        return instance.m_93518_();
    }

    public double getScrollAmount() {
        return instance.m_93517_();
    }

    public void setScrollAmount(double pAmount) {
        instance.m_93410_(pAmount);
    }

    @Nullable
    public WrapperScreenListEntry getSelectedOpt() {
        // Queries the instance's selection twice and returns the selected entry's wrapper, or null
        // when nothing is selected.
        return this.instance.getSelectedOpt().isPresent() ? this.instance.getSelectedOpt().get().getWrapperEntry() : null;
    }

    public final void setSelected(@Nullable WrapperScreenListEntry entry) {
        // Hands the instance the wrapper's underlying entry; a null wrapper passes null through.
        instance.m_6987_(entry != null ? entry.self() : null);
    }

    public void onSelected(@Nullable WrapperScreenListEntry entry) {

    }

    public WrapperScreenListEntry getEntry(int pIndex) {
        return instance.m_6702_().get(pIndex).getWrapperEntry();
    }

    @SuppressWarnings("unchecked")
    public <T extends WrapperScreenListEntry> T getEntryAt(double pMouseX, double pMouseY) {
        CustomScreenList.Entry entry = instance.getEntryAt(pMouseX, pMouseY);
        return entry != null ? (T) entry.getWrapperEntry() : null;
    }

    public final int getSize() {return instance.m_6702_().size();}

    public void addEntry(WrapperScreenListEntry entry) {
        instance.addEntry(entry);
    }

    public void onKeyPressed(int keyCode) {}

    public boolean acceptKeyPresses() {
        return false;
    }

    /**
     * Draws with the parent screen's graphics rather than holding its own.
     */
    public void render(int pMouseX, int pMouseY, float pPartialTick) {
        instance.m_88315_(parent.self().getGraphics(), pMouseX, pMouseY, pPartialTick);
    }

    protected int getScrollbarPosition() { return 0; }

    public int getRowWidth() { return 0; }

    public void setRenderBackground(boolean pRenderBackground) {
        instance.m_93488_(pRenderBackground);
    }

    public void setRenderTopAndBottom(boolean pRenderHeader) {
        instance.m_93496_(pRenderHeader);
    }

    public int getHeight() {
        return instance.getHeight();
    }

    public int getWidth() {
        return instance.getWidth();
    }

    /**
     * The x and y edge accessors map onto the instance's left, right, top and bottom.
     */
    public int getY0() {
        return instance.getTop();
    }

    public void setY0(int y0) {
        instance.setY0(y0);
    }

    public int getY1() {
        return instance.getBottom();
    }

    public void setY1(int y1) {
        instance.setY1(y1);
    }

    public int getX0() {
        return instance.getLeft();
    }

    public void setX0(int x0) {
        instance.setX0(x0);
    }

    public int getX1() {
        return instance.getRight();
    }

    public void setX1(int x1) {
        instance.setX1(x1);
    }

    public int getItemHeight() {
        return instance.getItemHeight();
    }

    public boolean isMouseOver(double pMouseX, double pMouseY) {
        // Edges are inclusive, as in WrapperScreen.isMouseOver, and come from the getters, so the
        // current bounds of the instance are used.
        return pMouseY >= this.getY0() && pMouseY <= this.getY1() && pMouseX >= this.getX0() && pMouseX <= this.getX1();
    }

    public CustomScreenList getInstance() {
        return instance;
    }
}
