/*
 * Edits a TaskRouteSchedule's entries in place. A list widget shows one element per entry, and
 * each element's id is the entry's index as a string. Clicking an element toggles the selected
 * index, and setSelectedEntryIndex then shows or hides the editing widgets on the right and loads
 * their values. Add, copy and remove change the schedule's entry list and then rebuild the list
 * widget, so element ids always match current indices. Field edits go straight into the selected
 * entry, so closing only returns to the parent screen.
 */
package com.synotor.trafficsim.client.screen.simulationmap;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.EditTimeSpanScreen;
import com.synotor.trafficsim.client.screen.base.TSScreen;
import com.synotor.trafficsim.client.screen.lists.StringList;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRouteSchedule;

import java.util.ArrayList;
import java.util.List;

public class EditTaskRouteScheduleScreen extends TSScreen
{
	private final WrapperScreen parent;
	private WrapperButton entryTimeSpanButton;
	private ScaledTextButton spawnGroupButton;
	private WrapperTextField vehicleLimitTextField;
	private WrapperTextField intervalLengthTextField;
	private WrapperButton addEntryButton;
	private StringList entryList;
	
	/**
	 * Entries are read and changed through getEntriesMutable on each access; the screen keeps no
	 * list of its own.
	 */
	private final TaskRouteSchedule schedule;
	
	//Indices
	private int selectedEntryIndex = -1;
	
	public EditTaskRouteScheduleScreen(WrapperScreen parent, TaskRouteSchedule schedule)
	{
		super("Edit Task Route Schedule");
		this.parent = parent;
		this.schedule = schedule;
	}
	
	@Override
	public void initialize()
	{
		// The supplier rebuilds every element from the schedule on refresh. The click handler
		// toggles the selection, and the last lambda highlights the element whose id equals the
		// selected index.
		entryList = addList(20,getHeight() - 30,5,getWidth() / 2,40,new StringList(this, "Schedule entries",
				() ->
				{
					List<StringList.Element> timeSpans = new ArrayList<>();
					for(int i = 0; i < schedule.getEntriesMutable().size(); i++)
					{
						timeSpans.add(stringListElementFromEntry(i,schedule.getEntriesMutable().get(i)));
					}
					return timeSpans;
				},
				span ->
				{
					// Example: clicking element "3" while 3 is selected sets -1 and clears the
					// selection; clicking it while 1 is selected selects 3.
					int clickedIndex = Integer.parseInt(span.id);
					setSelectedEntryIndex(clickedIndex == selectedEntryIndex ? -1 : clickedIndex);
				},
				element -> Integer.parseInt(element.id) == selectedEntryIndex
		));
		entryList.setEntryIconConsumer((element,icon) ->
		{
			// Icon 3 removes the entry after a confirmation screen, and icon 2 inserts a copy of
			// the entry at its own index.
			if(icon == 3)
			{
				// The entry is removed only if the confirmation screen's confirm action runs. The
				// index comes from the element id.
				ClientHelper.setScreen(new ConfirmationScreen(this,() -> removeEntry(Integer.parseInt(element.id)),TextBuilder.of(TextColor.RED).text("Do you want to remove this entry?")).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
			}
			else if(icon == 2)
			{
				copyEntry(Integer.parseInt(element.id));
			}
		},1,0);
		// Index -1 appends the new entry at the end, and the new entry becomes the selection.
		addEntryButton = addButton(entryList.getX1() - 60,entryList.getY1(),60,20, TextBuilder.of(TextColor.GREEN).text("Add entry").toMCString(),new WrapperButton(),
				() -> addEntry(new TaskRouteSchedule.Entry(),-1)
		);
		
		// The entry widgets stack to the right of the list, 20 pixels apart, starting at the
		// list's top edge.
		int widgetX = entryList.getX1() + 20;
		int widgetY = entryList.getY0();
		int widgetGap = 20;
		int widgetWidth = getWidth() - 10 - widgetX;
		entryTimeSpanButton = addButton(widgetX,widgetY,widgetWidth,15,"Edit entry span",new WrapperButton(),
				() ->
				{
					TaskRouteSchedule.Entry entry = getSelectedEntry();
					if(entry != null)
					{
						ClientHelper.setScreen(new EditTimeSpanScreen(this,entry));
					}
				}
		);
		widgetY += widgetGap;
		spawnGroupButton = addButton(widgetX,widgetY,widgetWidth,15,"",new ScaledTextButton(""),
				() ->
				{
					TaskRouteSchedule.Entry entry = getSelectedEntry();
					if(entry != null)
					{
						// The picker callback stores the chosen group's global id, or an empty
						// string when no group is returned. The predicate marks the group the
						// entry already uses.
						ClientData.SCREEN_MANAGER.openSpawningGroupPickerScreen(this,data -> entry.setSpawnGroupId(data != null ? data.getGlobalDataID() : ""),null,data -> entry.getSpawnGroupId().equals(data.getGlobalDataID()));
					}
				}
		);
		widgetY += widgetGap;
		vehicleLimitTextField = initTextField(addTextField(widgetX,widgetY,widgetWidth,15,"",new WrapperTextField().setTitle("Max vehicle amount",4)),"",2,
				text ->
				{
					TaskRouteSchedule.Entry entry = getSelectedEntry();
					if(entry != null)
					{
						entry.setVehicleLimit(intFromText(text,entry.getVehicleLimit(),0,50));
						// Refreshes the element so its summary lines match the edited entry.
						updateEntryInList(selectedEntryIndex);
					}
				}
		);
		widgetY += widgetGap;
		intervalLengthTextField = initTextField(addTextField(widgetX,widgetY,widgetWidth,15,"",new WrapperTextField().setTitle("seconds (interval length)",4)),"",5,
				text ->
				{
					TaskRouteSchedule.Entry entry = getSelectedEntry();
					if(entry != null)
					{
						entry.setIntervalLengthSeconds(intFromText(text,entry.getIntervalLengthSeconds(),10,99999));
						updateEntryInList(selectedEntryIndex);
					}
				}
		);
		widgetY += widgetGap;
		
		// The exit button is pinned to the list's bottom edge, whatever widgetY was before.
		widgetY = entryList.getY1() - 15;
		addButton(widgetX,widgetY,widgetWidth,15,"Save & Exit",new WrapperButton(),() -> onClose());
		widgetY -= widgetGap;
		
		updateWidgetStatus();
	}
	
	private void updateEntryInList(int index)
	{
		// An out-of-range index is ignored, including -1 when nothing is selected.
		if(index < 0 || index >= schedule.getEntriesMutable().size())
			return;
		
		TaskRouteSchedule.Entry entry = schedule.getEntriesMutable().get(index);
		entryList.updateElementWithId(index + "", stringListElementFromEntry(index,entry));
	}
	
	private StringList.Element stringListElementFromEntry(int index, TaskRouteSchedule.Entry entry)
	{
		// An empty group id shows "/", and an interval equal to Integer.MAX_VALUE also shows "/".
		return new StringList.Element(index + "",
				"From: " + entry.getFirstDate().toString(entry.getTimeSpanType()),
				"To: " + entry.getSecondDate().toString(entry.getTimeSpanType()),
				"Vehicle Group: " + (entry.getSpawnGroupId().isEmpty() ? "/" : entry.getSpawnGroupId()),
				"Interval: " + (entry.getIntervalLengthSeconds() != Integer.MAX_VALUE ? entry.getIntervalLengthSeconds() : "/")
		);
	}
	
	private void removeEntry(int index)
	{
		schedule.getEntriesMutable().remove(index);
		// Removal shifts the later indices, so the selection is cleared and the list is rebuilt to
		// renumber the element ids.
		setSelectedEntryIndex(-1);
		entryList.refreshList();
		ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE,ClientData.getUISoundVolume(),1.0f);
	}
	
	private void copyEntry(int index)
	{
		TaskRouteSchedule.Entry entry = schedule.getEntriesMutable().get(index);
		addEntry(entry.copy(),index);
	}
	
	private void addEntry(TaskRouteSchedule.Entry entry, int index)
	{
		// The schedule is capped at 200 entries; further adds return without any feedback.
		if(schedule.getEntriesMutable().size() >= 200)
			return;
		
		if(index == -1)
		{
			schedule.getEntriesMutable().add(entry);
			setSelectedEntryIndex(schedule.getEntriesMutable().size() - 1);
		}
		else
		{
			// Inserting at the original's index pushes the original down by one. Example: copying
			// entry 2 puts the copy at 2, the original moves to 3, and index 3 is selected.
			schedule.getEntriesMutable().add(index,entry);
			setSelectedEntryIndex(index + 1);
		}
		entryList.refreshList();
		ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP,ClientData.getUISoundVolume(),1.0f);
	}
	
	private TaskRouteSchedule.Entry getSelectedEntry()
	{
		// Returns null when nothing is selected or the stored index no longer fits the list.
		if(selectedEntryIndex >= 0 && selectedEntryIndex < schedule.getEntriesMutable().size())
			return schedule.getEntriesMutable().get(selectedEntryIndex);
		return null;
	}
	
	private void updateWidgetStatus()
	{
		TaskRouteSchedule.Entry entry = getSelectedEntry();
		
		// Without a selection all four editing widgets are hidden; only the interval field is also
		// made non-editable.
		entryTimeSpanButton.setVisible(entry != null);
		spawnGroupButton.setVisible(entry != null);
		intervalLengthTextField.setVisible(entry != null);
		intervalLengthTextField.setEditable(entry != null);
		vehicleLimitTextField.setVisible(entry != null);
		
		if(entry != null)
		{
			spawnGroupButton.setScaledText(!entry.getSpawnGroupId().isEmpty() ? "Vehicles: " + entry.getSpawnGroupId() : "Select Vehicle Group");
			intervalLengthTextField.setValue(entry.getIntervalLengthSeconds() + "");
			vehicleLimitTextField.setValue(entry.getVehicleLimit() + "");
		}
	}
	
	@Override
	public void tick()
	{
		// Only the two text fields receive the screen tick.
		vehicleLimitTextField.tick();
		intervalLengthTextField.tick();
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks)
	{
		renderBackground();
		
		// The header is drawn above the first editing widget only while an entry is selected.
		if(selectedEntryIndex != -1)
			FontSystem.drawString(this,TextBuilder.of("Entry settings"), TextProperties.of().centered(true),entryTimeSpanButton.getX() + entryTimeSpanButton.getWidth() / 2,entryTimeSpanButton.getY() - 15);
		entryList.render(mouseX,mouseY,partialTicks);
		vehicleLimitTextField.render(this,mouseX,mouseY,partialTicks);
		intervalLengthTextField.render(this,mouseX,mouseY,partialTicks);
		super.render(mouseX,mouseY,partialTicks);
	}
	
	//===============================================INDICES=================================================
	
	private void setSelectedEntryIndex(int index)
	{
		// Every selection change goes through here so the widgets always show the newly selected
		// entry's values.
		this.selectedEntryIndex = index;
		updateWidgetStatus();
	}
	
	//================================================SCREEN==================================================
	
	@Override
	public void onClose()
	{
		// Edits are already written into the schedule, so closing just reopens the parent screen.
		ClientHelper.setScreen(parent);
	}
	
	@Override
	public boolean shouldCloseOnEsc()
	{
		// Esc does not close this screen; the Save & Exit button is the way out.
		return false;
	}
}
