/*
 * Lists the phases of the edit screen's current traffic light cycle, one entry per phase showing
 * its number and duration. Entries store only a phase index and look the phase up on every render,
 * so refreshList must run after phases are added or removed or the cycle changes. Each frame, the
 * selected entry moves the screen's shared duration field and its move and copy buttons onto its
 * own row. Clicking an entry toggles which phase is selected.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.EditTrafficLightControllerScreen;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightPhase;

public class TrafficLightPhaseList extends WrapperScreenList {

	private final EditTrafficLightControllerScreen screen;

	public TrafficLightPhaseList(EditTrafficLightControllerScreen screen) {
		super(screen);
		this.screen = screen;
	}

	@Override
	public void construct() {
		setRenderBackground(false);
		setRenderTopAndBottom(false);
	}

	@Override
	public void refreshList() {
		clearEntries();
		for (int i = 0; i < screen.getCurrentCycle().getPhases().size(); i++)
			addEntry(new TrafficLightPhaseListEntry(screen, i));
	}

	@Override
	protected int getScrollbarPosition() {
		// The scrollbar sits 6 pixels inside the right edge, matching the 6 pixels taken off the
		// row width.
		return this.getX1() - 6;
	}

	@Override
	public int getRowWidth() {
		return this.getWidth() - 6;
	}

	public final class TrafficLightPhaseListEntry extends WrapperScreenListEntry {

		private final EditTrafficLightControllerScreen screen;
		private final int phaseIndex;
		/**
		 * Set to false whenever the row lies partly or wholly outside the list area, so the flag
		 * shows whether this entry drew and placed its widgets in the latest frame.
		 */
		private boolean canRender = true;

		public TrafficLightPhaseListEntry(EditTrafficLightControllerScreen screen, int phaseIndex) {
			this.screen = screen;
			this.phaseIndex = phaseIndex;
		}

		@Override
		public void render(int y, int x) {
			//Only draw and place widgets while the entry lies fully inside the list bounds
			if (!(TrafficLightPhaseList.this.getY0() + TrafficLightPhaseList.this.getHeight() >= y + TrafficLightPhaseList.this.getItemHeight()
					&& y >= TrafficLightPhaseList.this.getY0())) {
				canRender = false;
				return;
			}

			canRender = true;

			// The phase is fetched fresh each frame, and an index past the end of the current
			// phases throws, so the list must be rebuilt whenever the phase count changes.
			TrafficLightPhase phase = screen.getCurrentCycle().getPhases().get(phaseIndex);

			RenderSystem.drawStringShadow(screen, "Phase: " + phaseIndex, x + 3, y + 3, -1);
			RenderSystem.drawStringShadow(screen, "Duration: " + phase.getDurationSeconds(), x + 3, y + 16, -1);

			if (screen.getSelectedPhaseIndex() == phaseIndex) {
				// The duration field sits at x+50 on the "Duration:" line, two pixels above that
				// label's text so it overlays the value.
				screen.phaseDurationTextField.setX(x + 50);
				screen.phaseDurationTextField.setY(y + 14);

				screen.movePhaseUpButton.setX(x + TrafficLightPhaseList.this.getRowWidth() - screen.movePhaseUpButton.getWidth() - 4);
				screen.movePhaseUpButton.setY(y);

				screen.movePhaseDownButton.setX(screen.movePhaseUpButton.getX());
				screen.movePhaseDownButton.setY(screen.movePhaseUpButton.getY() + screen.movePhaseUpButton.getHeight() + 2);

				// The copy button goes on the same line to the left of the move-up button, offset
				// by the up button's height plus a 2-pixel gap.
				screen.copyPhaseButton.setX(screen.movePhaseUpButton.getX() - screen.movePhaseUpButton.getHeight() - 2);
				screen.copyPhaseButton.setY(screen.movePhaseUpButton.getY());

			}
		}

		@Override
		public boolean mouseClicked() {
			// Clicking the already selected phase passes -1, which clears the selection.
			if (screen.getSelectedPhaseIndex() != phaseIndex)
				screen.selectPhase(phaseIndex);
			else
				screen.selectPhase(-1);
			return true;
		}

		public boolean isCanRender() {
			return canRender;
		}
	}

}
