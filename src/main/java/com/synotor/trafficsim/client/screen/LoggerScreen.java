/*
 * Shows a scrollable, searchable log of simulation entries and appends new ones as they arrive
 * through addEntry. The screen keeps its own copy of every entry, while the LogList displays them.
 * A live-updates toggle pauses appending to the list, and turning it back on refreshes the list.
 * The scroll and drag handlers track whether the view sits at the bottom, so that new entries keep
 * it pinned there. Closing the screen sends a CloseLogger packet to the server.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.screen.base.TSScreen;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.client.screen.lists.LogList;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketLog;
import com.synotor.trafficsim.simulation.TSLogger;
import com.synotor.trafficsim.util.Lang;

import java.util.LinkedList;
import java.util.List;

public class LoggerScreen extends TSScreen {

    private WrapperTextField searchbar;
    /**
     * Static, so the search text outlives this screen and is restored into the search bar when the
     * screen is opened again.
     */
    private static String searchText = "";

    private ScaledTextButton toggleLiveUpdatesButton;

    private LogList logList;

    private final List<TSLogger.Entry> entries;
    /**
     * True while the view is at the bottom, which makes addEntry scroll down again after each new
     * entry.
     */
    private boolean stickToBottom = true;
    private boolean liveUpdates = true;

    public LoggerScreen(List<TSLogger.Entry> entries) {
        super("Logger screen");
        // Copied so that entries added later through addEntry do not change the caller's list.
        this.entries = new LinkedList<>(entries);
    }

    @Override
    public void initialize() {
        super.initialize();

        logList = addList(30, getHeight()-20, 20, getWidth()-20, 10, new LogList(this));
        // Opens the view at the newest entries.
        logList.setScrollAmount(logList.getMaxScrollAmount());

        searchbar = addTextField(logList.getX0(), logList.getY0()-23, logList.getWidth()/2, 20, "", new WrapperTextField());
        searchbar.setValue(searchText);
        searchbar.setPlaceHolder(Lang.searchPending());
        searchbar.setResponder(text -> {
            // Only the shared search text is stored here, and an unchanged value is skipped.
            if(text.equals(searchText)) return;
            searchText = text;
        });

        toggleLiveUpdatesButton = addButton(logList.getX1() - 70, searchbar.getY(), 70, 20, "", new ScaledTextButton(""), () -> toggleLiveUpdates());

        updateWidgetStatus();
    }

    private void updateWidgetStatus() {
        toggleLiveUpdatesButton.setScaledText(Lang.gui("inspector.liveupdates", liveUpdates ? Lang.on() : Lang.off()));
    }

    @Override
    public void tick() {
        searchbar.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        logList.render(mouseX, mouseY, partialTicks);
        searchbar.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        boolean success = super.mouseScrolled(mouseX, mouseY, delta);
        // Re-evaluated after every scroll: scrolling back to the maximum turns pinning on, and
        // scrolling up turns it off.
        stickToBottom = logList.getScrollAmount() >= logList.getMaxScrollAmount();
        return success;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        boolean success = super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        stickToBottom = logList.getScrollAmount() >= logList.getMaxScrollAmount();
        return success;
    }

    private void toggleLiveUpdates() {
        liveUpdates = !liveUpdates;

        if(liveUpdates) {
            // While paused, addEntry still stored entries without showing them, so the list is
            // refreshed before jumping to the bottom.
            logList.refreshList();
            logList.setScrollAmount(logList.getMaxScrollAmount());
        }

        updateWidgetStatus();
    }

    public boolean shouldEntryShow(TSLogger.Entry entry) {
        // An empty search matches every entry. Otherwise the match is a case-insensitive substring
        // test: searching "Car" matches the message "car stopped at junction".
        if(searchText.isEmpty()) return true;
        return entry.message.toLowerCase().contains(searchText.toLowerCase());
    }

    public String getSearchText() {
        return searchText;
    }
    public void addEntry(TSLogger.Entry entry) {
        // Stored even when live updates are off, so entries that arrive while paused are kept.
        entries.add(entry);
        if(liveUpdates) logList.addLogEntry(entry);
        if(stickToBottom) logList.setScrollAmount(logList.getMaxScrollAmount());
    }
    public List<TSLogger.Entry> getEntries() {
        return entries;
    }

    @Override
    public void onClose() {
        super.onClose();
        TSNetwork.sendToServer(new PacketLog.CloseLogger());
    }
}
