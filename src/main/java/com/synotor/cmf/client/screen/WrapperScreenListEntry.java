package com.synotor.cmf.client.screen;

public class WrapperScreenListEntry {
    private CustomScreenList.Entry instance;

    public WrapperScreenListEntry(CustomScreenList.Entry instance) {
        this.instance = instance;
    }

    /**
     * Leaves instance null until init, so self() returns null before then.
     */
    public WrapperScreenListEntry() {
        this(null);
    }

    public void init(CustomScreenList.Entry instance) {
        this.instance = instance;
    }

    public void render(int index, int pLeft) {

    }

    /**
     * Hands the click to mouseClicked(), so entries that do not care where or with which button
     * they were clicked override only that.
     */
    public boolean mouseClicked(double pMouseX, double pMouseY, int pButton) {
        return mouseClicked();
    }

    /**
     * The entry was clicked; true when it handled the click. Does nothing by default.
     */
    public boolean mouseClicked() {
        return false;
    }

    public CustomScreenList.Entry self() {
        return instance;
    }
}
