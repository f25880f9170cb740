/*
 * Shows a provider screen's timed intervals as a scrollable list of one-line summaries, with an
 * "Intervals" heading drawn over the entries. refreshList builds one entry per interval, and each
 * entry keeps its list index. A click hands that index back to the provider, so the list must be
 * refreshed whenever the provider's intervals change, or the indexes go stale.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.interfaces.TimedIntervalProvider;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.TimedInterval;

public class TimedIntervalList extends WrapperScreenList {

	private final WrapperScreen screen;
	private final TimedIntervalProvider timedIntervalProvider;

	/**
	 * The provider must also be a WrapperScreen, because it is cast to one here and used as the
	 * render target. Any other implementation fails with a ClassCastException.
	 */
	public TimedIntervalList(TimedIntervalProvider screen) {
		super((WrapperScreen) screen);
		this.screen = (WrapperScreen) screen;
		this.timedIntervalProvider = screen;
	}

	@Override
	public void refreshList() {
		clearEntries();
		for (int i = 0; i < timedIntervalProvider.getTimedIntervals().size(); i++)
			addEntry(new TimedIntervalListEntry(i, timedIntervalProvider.getTimedIntervals().get(i)));
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		super.render(mouseX, mouseY, partialTicks);
		RenderSystem.drawCenteredStringShadow(screen, "Intervals", getX0() + getWidth() / 2, 20, -1);
	}

	@Override
	protected int getScrollbarPosition() {
		return screen.getWidth() - 5;
	}

	@Override
	public int getRowWidth() {
		return this.getWidth() - 30;
	}

	public final class TimedIntervalListEntry extends WrapperScreenListEntry {

		private final int index;
		private final TimedInterval timedInterval;

		public TimedIntervalListEntry(int index, TimedInterval timedInterval) {
			this.index = index;
			this.timedInterval = timedInterval;
		}

		@Override
		public void render(int y, int x) {
			// Tick counts are divided by 20 ticks per second, so a minimum of 200 ticks prints as
			// 10s.
			RenderSystem.drawStringShadow(screen, timedInterval.getFirstDate().toString(timedInterval.getTimeSpanType()) + " - " + timedInterval.getSecondDate().toString(timedInterval.getTimeSpanType()) + ": Min Time " + (timedInterval.getMinTimeTicks() / 20) + "s / Max Time " + (timedInterval.getMaxTimeTicks() / 20) + "s", x + 3, y + 3, -1);
		}

		@Override
		public boolean mouseClicked() {
			timedIntervalProvider.timedIntervalSelected(index);
			// Returning true marks the click as handled once the provider has been told which
			// interval was picked.
			return true;
		}
	}

}
