/*
 * Lists the road segments of a list shared with the calling screen and lets the player pick one
 * and open its properties for editing. The selection is an index into roadSegments, with -1
 * meaning none. setSelectedRoadSegment keeps that index, the list's selected entry and the
 * renderer's static highlight in step. Closing clears the highlight and returns to the parent.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.render.NodeTileEntityRenderer;
import com.synotor.trafficsim.client.screen.lists.RoadsegmentsList;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;

import java.util.List;

public class EditRoadsegmentsScreen extends WrapperScreen
{
	private WrapperScreen parent;
	
	private List<RoadSegment> roadSegments;
	
	/**
	 * Indexes both roadSegments and the list entries, so the two are expected to share one order;
	 * -1 means nothing is selected.
	 */
	private int selectedRoadsegmentIndex = -1;
	
	public RoadsegmentsList roadsegmentsList;
	public WrapperButton editRoadSegmentPropertiesButton;
	private WrapperButton doneButton;
	
	public EditRoadsegmentsScreen(WrapperScreen parent, List<RoadSegment> roadSegments)
	{
		super("Edit road segments");
		this.parent = parent;
		this.roadSegments = roadSegments;
	}
	
	@Override
	public void initialize()
	{
		roadsegmentsList = addList(20, getHeight()-50, 20, getWidth() - 20, 30, new RoadsegmentsList(this));
		
		doneButton = addButton(getWidth()/2 -50, getHeight()-30, 100, 20, "Done", new WrapperButton(), () -> onClose());
		// Placed 3 pixels to the right of Done, on the same row.
		editRoadSegmentPropertiesButton = addButton(doneButton.getX2() + 3, doneButton.getY(), 60, 20, "Edit",
				new WrapperButton(), () ->
				{
					// Opens the properties screen with this screen as parent and the flag off, so
					// closing it comes back here with the segment's properties changed in place.
					RoadSegment selected = getCurrentRoadsegment();
					if(selected == null) return;
					ClientHelper.setScreen(new EditRoadSegmentPropertiesScreen(this, selected.getProperties(), false));
				});
		
		// Clears any selection and highlight each time initialize runs, which also deactivates
		// Edit.
		setSelectedRoadSegment(-1);
		updateWidgetStatus();
	}
	
	public void updateWidgetStatus()
	{
		RoadSegment roadSegment = getCurrentRoadsegment();
		editRoadSegmentPropertiesButton.setActive(roadSegment != null);
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks)
	{
		renderBackground();
		roadsegmentsList.render(mouseX, mouseY, partialTicks);
		super.render(mouseX, mouseY, partialTicks);
	}
	
	public void setSelectedRoadSegment(int index)
	{
		// A static field read by the node renderer. Setting it to the selected segment highlights
		// that segment in the world; -1 clears it.
		NodeTileEntityRenderer.highLightRoadSegment = index != -1 ? roadSegments.get(index) : null;
		this.selectedRoadsegmentIndex = index;
		roadsegmentsList.setSelected(index == -1 ? null : roadsegmentsList.getEntry(index));
		updateWidgetStatus();
	}
	
	public int getSelectedRoadsegmentIndex()
	{
		return this.selectedRoadsegmentIndex;
	}
	
	public RoadSegment getCurrentRoadsegment()
	{
		return getSelectedRoadsegmentIndex() != -1 ? roadSegments.get(getSelectedRoadsegmentIndex()) : null;
	}
	
	public List<RoadSegment> getRoadSegments()
	{
		return roadSegments;
	}
	
	@Override
	public void onClose()
	{
		// The highlight is static, so it is cleared here or it would stay after the screen closes.
		NodeTileEntityRenderer.highLightRoadSegment = null;
		ClientHelper.setScreen(parent);
	}
	
	@Override
	public boolean isPauseScreen()
	{
		return false;
	}
}
