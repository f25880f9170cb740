/*
 * Edits the parking intervals stored in a parking node's controller. The TimedIntervalList reads
 * the intervals through getTimedIntervals and reports clicks through timedIntervalSelected, which
 * toggles selectedParkingIntervalIndex. updateWidgetStatus then enables Edit and Remove only while
 * an entry is selected. Add and Remove change the controller directly and rebuild the list, while
 * Edit opens an EditTimeSpanScreen on the selected interval. Closing returns to the
 * EditNodeScreen.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.screen.interfaces.TimedIntervalProvider;
import com.synotor.trafficsim.client.screen.lists.TimedIntervalList;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.TimedInterval;
import com.synotor.trafficsim.tileentity.ParkingNodeTileEntity;

import java.util.List;

public class EditNodeParkingSettingsScreen extends WrapperScreen implements TimedIntervalProvider {
	//time spans list
	private TimedIntervalList parkingIntervalList;
	/**
	 * Index into the controller's parking interval list, or -1 when nothing is selected.
	 */
	private int selectedParkingIntervalIndex = -1;
	//buttons
	private WrapperButton addParkingIntervalButton;
	private WrapperButton editParkingIntervalButton;
	private WrapperButton removeParkingIntervalButton;
	private WrapperButton doneButton;
	//done button pressed
	private boolean doneButtonPressed = false;

	private EditNodeScreen screen;
	private ParkingNodeTileEntity node;

	public EditNodeParkingSettingsScreen(EditNodeScreen screen, ParkingNodeTileEntity node) {
		super("Edit Spawning Node");
		this.screen = screen;
		this.node = node;
	}

	@Override
	public void initialize() {

		// The list gets this screen as its TimedIntervalProvider, so it pulls entries from the
		// controller and reports selections back here.
		parkingIntervalList = _addList(getWidth(), getHeight(), 30, getHeight() - 60, 30, new TimedIntervalList(this));

		int buttonWidth = 90;
		// Add starts at width - 230 and Remove 100 px to its right, so on a 400 px screen they sit
		// at 170 and 270 and end 40 px from the edge. Edit is pinned at x = 50.
		addParkingIntervalButton = addButton(getWidth() - buttonWidth * 2 - 50, getHeight() - 50, buttonWidth, 20, "Add", new WrapperButton(), () -> addParkingInterval());
		removeParkingIntervalButton = addButton(addParkingIntervalButton.getX() + buttonWidth + 10, addParkingIntervalButton.getY(), buttonWidth, addParkingIntervalButton.getHeight(), "Remove", new WrapperButton(), () -> removeCurrentSpawnInterval());
		editParkingIntervalButton = addButton(50, addParkingIntervalButton.getY(), buttonWidth, addParkingIntervalButton.getHeight(), "Edit", new WrapperButton(), () -> editCurrentSpawnInterval());

		doneButton = addButton(getWidth() / 2 - 50, getHeight() - 25, 100, 20, "Save Changes", new WrapperButton(), () -> {
			doneButtonPressed = true;
			onClose();
		});
		// Runs after every button exists. With the index at -1, Edit and Remove start disabled.
		updateWidgetStatus();
	}

	private void updateWidgetStatus() {
		removeParkingIntervalButton.setActive(selectedParkingIntervalIndex != -1);
		editParkingIntervalButton.setActive(selectedParkingIntervalIndex != -1);
	}

	private void addParkingInterval() {
		//add parking interval
		node.getParkingController().addParkingInterval();
		// The selection is cleared before the list is rebuilt, so no highlighted entry refers to
		// the old contents.
		setSelectedParkingInterval(-1);
		parkingIntervalList.refreshList();
		updateWidgetStatus();
	}

	private void editCurrentSpawnInterval() {
		if (selectedParkingIntervalIndex == -1) {return;}
		// The cast throws ClassCastException if the selected interval is not a TimeSpan. The edit
		// screen works on the controller's own interval object.
		ClientHelper.setScreen(new EditTimeSpanScreen(this, (TimeSpan) node.getParkingController().getParkingIntervals().get(selectedParkingIntervalIndex)));
		setSelectedParkingInterval(-1);
	}

	private void removeCurrentSpawnInterval() {
		if (selectedParkingIntervalIndex == -1) {return;}
		//remove parking interval and update widgets
		node.getParkingController().removeParkingInterval(selectedParkingIntervalIndex);
		// After removal, later entries shift down one index, so the old index could name a
		// different interval or lie past the end.
		setSelectedParkingInterval(-1);
		parkingIntervalList.refreshList();
		updateWidgetStatus();
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		renderBackground();
		parkingIntervalList.render(mouseX, mouseY, partialTicks);
		super.render(mouseX, mouseY, partialTicks);
	}


	public void setSelectedParkingInterval(int index) {
		selectedParkingIntervalIndex = index;
		// Maps the index to the list's entry for highlighting; -1 clears the highlight.
		parkingIntervalList.setSelected(index == -1 ? null : parkingIntervalList.getEntry(index));
		updateWidgetStatus();
	}

	@Override
	public void onClose() {
		if (doneButtonPressed) {
		}
		ClientHelper.setScreen(screen);
	}

	@Override
	public List<TimedInterval> getTimedIntervals() {
		// Returns the controller's list itself, so after refreshList the view matches any
		// additions or removals.
		return node.getParkingController().getParkingIntervals();
	}

	@Override
	public void timedIntervalSelected(int index) {
		// Clicking the selected entry again deselects it. With 2 selected, clicking 2 gives -1 and
		// clicking 3 gives 3.
		setSelectedParkingInterval(selectedParkingIntervalIndex != index ? index : -1);
	}
}
