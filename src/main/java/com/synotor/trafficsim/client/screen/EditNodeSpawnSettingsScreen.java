/*
 * Edits the spawn intervals held by a SpawnController passed in by the EditNodeScreen. The
 * TimedIntervalList pulls entries from getTimedIntervals and reports clicks to
 * timedIntervalSelected. The toggled index then drives which buttons are enabled. Add and Remove
 * change the controller at once and rebuild the list. Edit hands the selected interval to an
 * EditTimeSpanScreen, and closing returns to the EditNodeScreen.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.screen.interfaces.TimedIntervalProvider;
import com.synotor.trafficsim.client.screen.lists.TimedIntervalList;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.SpawnController;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.TimedInterval;

import java.util.List;

public class EditNodeSpawnSettingsScreen extends WrapperScreen implements TimedIntervalProvider {

	//time spans list
	private TimedIntervalList spawnIntervalList;
	/**
	 * Position in spawnController.getSpawnIntervals() of the highlighted entry; -1 means none.
	 */
	private int selectedSpawnIntervalIndex = -1;
	//buttons
	private WrapperButton addSpawnIntervalButton;
	private WrapperButton editSpawnIntervalButton;
	private WrapperButton removeSpawnIntervalButton;
	private WrapperButton doneButton;
	//done button pressed
	private boolean doneButtonPressed = false;

	private EditNodeScreen screen;
	/**
	 * Shared with the calling screen; every change made here is applied to this controller
	 * directly.
	 */
	private SpawnController spawnController;

	public EditNodeSpawnSettingsScreen(EditNodeScreen screen, SpawnController spawnController) {
		super("Edit Spawning Node");
		this.screen = screen;
		this.spawnController = spawnController;
	}

	@Override
	public void initialize() {

		// Passing this as the provider is how the list reaches the intervals and how its
		// selections come back to this screen.
		spawnIntervalList = _addList(getWidth(), getHeight(), 30, getHeight() - 60, 30, new TimedIntervalList(this));

		int buttonWidth = 90;
		// Add is placed at width - 230 and Remove 100 px to its right. On a 500 px wide screen
		// that gives 270 and 370, with Remove ending 40 px from the edge. Edit stays at x = 50.
		addSpawnIntervalButton = addButton(getWidth() - buttonWidth * 2 - 50, getHeight() - 50, buttonWidth, 20, "Add", new WrapperButton(), () -> addSpawnInterval());
		removeSpawnIntervalButton = addButton(addSpawnIntervalButton.getX() + buttonWidth + 10, addSpawnIntervalButton.getY(), buttonWidth, addSpawnIntervalButton.getHeight(), "Remove", new WrapperButton(), () -> removeCurrentSpawnInterval());
		editSpawnIntervalButton = addButton(50, addSpawnIntervalButton.getY(), buttonWidth, addSpawnIntervalButton.getHeight(), "Edit", new WrapperButton(), () -> editCurrentSpawnInterval());

		doneButton = addButton(getWidth() / 2 - 50, getHeight() - 25, 100, 20, "Save Changes", new WrapperButton(), () -> {
			doneButtonPressed = true;
			onClose();
		});
		// Called only once all buttons are created; the -1 start disables Edit and Remove.
		updateWidgetStatus();
	}

	private void updateWidgetStatus() {
		removeSpawnIntervalButton.setActive(selectedSpawnIntervalIndex != -1);
		editSpawnIntervalButton.setActive(selectedSpawnIntervalIndex != -1);
	}

	private void addSpawnInterval() {
		//add spawn interval
		spawnController.addSpawnInterval();
		// The selection is dropped because the rebuilt list may no longer line up with the old
		// index.
		setSelectedSpawnInterval(-1);
		spawnIntervalList.refreshList();
		updateWidgetStatus();
	}

	private void editCurrentSpawnInterval() {
		if (selectedSpawnIntervalIndex == -1) {return;}
		// Assumes the selected interval is a TimeSpan; any other TimedInterval makes the cast
		// throw ClassCastException.
		ClientHelper.setScreen(new EditTimeSpanScreen(this, (TimeSpan) spawnController.getSpawnIntervals().get(selectedSpawnIntervalIndex)));
		setSelectedSpawnInterval(-1);
	}

	private void removeCurrentSpawnInterval() {
		if (selectedSpawnIntervalIndex == -1) {return;}
		//remove spawn interval and update widgets
		spawnController.removeSpawnInterval(selectedSpawnIntervalIndex);
		// Removing shifts later intervals down one place, so keeping the old index would point at
		// a different interval or past the end.
		setSelectedSpawnInterval(-1);
		spawnIntervalList.refreshList();
		updateWidgetStatus();
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		renderBackground();
		spawnIntervalList.render(mouseX, mouseY, partialTicks);
		super.render(mouseX, mouseY, partialTicks);
	}


	public void setSelectedSpawnInterval(int index) {
		selectedSpawnIntervalIndex = index;
		// Looks up the list entry at the index to highlight it, or passes null for -1 to clear the
		// highlight.
		spawnIntervalList.setSelected(index == -1 ? null : spawnIntervalList.getEntry(index));
		updateWidgetStatus();
	}

	public int getSelecteSpawnIntervalIndex() {
		// Returns -1 when no interval is selected.
		return selectedSpawnIntervalIndex;
	}

	public SpawnController getSpawnController() {
		return spawnController;
	}

	@Override
	public void onClose() {
		if (doneButtonPressed) {
		}
		ClientHelper.setScreen(screen);
	}

	@Override
	public List<TimedInterval> getTimedIntervals() {
		// The controller's list is returned as is, so the view always reflects the controller
		// after refreshList.
		return spawnController.getSpawnIntervals();
	}

	@Override
	public void timedIntervalSelected(int index) {
		// Acts as a toggle: the current index maps to -1, and any other index becomes the
		// selection.
		setSelectedSpawnInterval(selectedSpawnIntervalIndex != index ? index : -1);
	}
}
