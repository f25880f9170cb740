/*
 * Scrolling list of the spawn intervals held by the owning EditNodeSpawnSettingsScreen's spawn
 * controller, one row per interval. Each row shows the interval's start and end and its minimum
 * and maximum delay in seconds. Clicking a row toggles the screen's selected interval.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.EditNodeSpawnSettingsScreen;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.TimedInterval;

public class SpawnIntervalList extends WrapperScreenList {

    private final EditNodeSpawnSettingsScreen screen;

    public SpawnIntervalList(EditNodeSpawnSettingsScreen screen) {
        super(screen);
        this.screen = screen;
    }

    @Override
    public void refreshList() {
        // Entries are rebuilt from scratch, so each entry's index always matches its position in
        // the controller's current interval list.
        clearEntries();
        for (int i = 0; i < screen.getSpawnController().getSpawnIntervals().size(); i++) {
            addEntry(new SpawnIntervalListEntry(i, screen.getSpawnController().getSpawnIntervals().get(i)));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        super.render(mouseX, mouseY, partialTicks);
        // The title is drawn after the list so it sits on top, centred over the list at y = 20.
        RenderSystem.drawCenteredString(screen, "Spawn Intervals", getX0() + getWidth() / 2, 20.0F, -1);
    }

    @Override
    protected int getScrollbarPosition() {
        // The scrollbar sits 5 px from the right edge of the whole screen, not of the list.
        return screen.getWidth() - 5;
    }

    @Override
    public int getRowWidth() {
        return getWidth() - 30;
    }

    /**
     * A row bound to one interval and its index; the index is what gets reported to the screen as
     * the selection.
     */
    public final class SpawnIntervalListEntry extends WrapperScreenListEntry {

        private final int index;
        private final TimedInterval spawnInterval;

        public SpawnIntervalListEntry(int index, TimedInterval spawnInterval) {
            this.index = index;
            this.spawnInterval = spawnInterval;
        }

        @Override
        public void render(int y, int x) {
            // Delays are shown as tick counts divided by 20 with integer division, so 30 ticks is
            // shown as "1s".
            RenderSystem.drawStringShadow(screen, spawnInterval.getFirstDate().toString(spawnInterval.getTimeSpanType()) + " - " + spawnInterval.getSecondDate().toString(spawnInterval.getTimeSpanType()) + ": Min Delay " + spawnInterval.getMinTimeTicks() / 20 + "s / Max Delay " + spawnInterval.getMaxTimeTicks() / 20 + "s", x + 3, y + 3, -1);
        }

        @Override
        public boolean mouseClicked() {
            // Clicking the row that is already selected passes -1 to clear the selection; clicking
            // any other row selects that row's index.
            screen.setSelectedSpawnInterval(screen.getSelecteSpawnIntervalIndex() != index ? index : -1);
            return true;
        }
    }
}
