/*
 * Edits a RoadSegmentProperties object in place through the stacked widget layout from
 * StackedWidgetScreen. Text fields pass each typed value, with the current value and a range, to
 * intFromText and store the result. Buttons cycle the horizontal and vertical path algorithms,
 * open the road model chooser and toggle non-persistent spawning. What closing does depends on two
 * things: whether there is a parent and whether applyToItemStackOnClose is set.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketItemRoad;
import com.synotor.trafficsim.simulation.pathing.PathCreation;
import com.synotor.trafficsim.simulation.pathing.RoadSegmentProperties;

import javax.annotation.Nullable;

public class EditRoadSegmentPropertiesScreen extends StackedWidgetScreen
{
	private WrapperButton doneButton;
	/**
	 * Changed directly by every widget, so a caller that passes a segment's own properties sees
	 * the edits without any copy being returned.
	 */
	private final RoadSegmentProperties properties;
	/**
	 * When true, closing sends the properties to the server in PacketItemRoad and does not return
	 * to the parent.
	 */
	private final boolean applyToItemStackOnClose;
	/** can be null (no parent) */
	@Nullable
	private final WrapperScreen parent;
	
	public EditRoadSegmentPropertiesScreen(@Nullable WrapperScreen parent, RoadSegmentProperties properties,
			boolean applyToItemStackOnClose)
	{
		super("Edit Road Segment Properties Screen");
		
		this.parent = parent;
		this.applyToItemStackOnClose = applyToItemStackOnClose;
		this.properties = properties;
	}
	
	@Override
	public void initialize()
	{
		// Runs first so the stacked layout is set up before any widget is added.
		super.initialize();
		
		addTextField("Lane Width", properties.getLaneWidth(), 5, text -> properties.setLaneWidth(
				intFromText(text, properties.getLaneWidth(), 1, 10)));
		addTextField("Number Lanes", properties.getNumberLanes(), 5, text -> properties.setNumberLanes(
				intFromText(text, properties.getNumberLanes(), 1, 10)));
		// The origin and target lanes accept negative values, from -9 to 9, while the lane width
		// and number of lanes run from 1 to 10.
		addTextField("Origin Lane", properties.getOriginLane(), 5, text -> properties.setOriginLane(
				intFromText(text, properties.getOriginLane(), -9, 9)));
		addTextField("Target Lane", properties.getTargetLane(), 5, text -> properties.setTargetLane(
				intFromText(text, properties.getTargetLane(), -9, 9)));
		// The capacity range runs from -1 to 1000.
		addTextField("Capacity", properties.getCapacity(), 5, text -> properties.setCapacity(
				intFromText(text, properties.getCapacity(), -1, 1000)));
		// Each button takes a label supplier, a value supplier and an action. The action changes
		// the property and then refreshes the widgets so the shown value follows.
		addButton(() -> "Horizontal road path",
				() -> PathCreation.AlgorithmXZ.getNameOf(properties.getAlgorithmXZ()), () ->
				{
					properties.setAlgorithmXZ(PathCreation.AlgorithmXZ.next(properties.getAlgorithmXZ()));
					updateWidgetStatus();
				});
		addButton(() -> "Vertical road path",
				() -> PathCreation.AlgorithmY.getNameOf(properties.getAlgorithmY()), () ->
				{
					properties.setAlgorithmY(PathCreation.AlgorithmY.next(properties.getAlgorithmY()));
					updateWidgetStatus();
				});
		addButton(() -> "Road Model",
				() -> properties.getRoadType() != null ? "Yes" : "Select model", () ->
				{
					// The chooser gets this screen as its parent and a callback that stores the
					// chosen type. The refresh on the next line runs as soon as the chooser opens,
					// before anything is chosen.
					ClientHelper.setScreen(new ChooseRoadTypeScreen(
							this,
							properties.getRoadType(),
							roadType -> properties.setRoadType(roadType)));
					updateWidgetStatus();
				});
		addButton(() -> "Non-persistent vehicle spawning",
				() -> ""+properties.canSpawnVehiclesDynamically(), () ->
					{
						properties.setCanSpawnVehiclesDynamically(!properties.canSpawnVehiclesDynamically());
						updateWidgetStatus();
					});
		
		// Adds an extra 10 pixel gap above the save button, which uses the stacked layout's
		// current position and width.
		this.curWidgetY += 10;
		
		this.doneButton = addButton(curWidgetX, curWidgetY, widgetWidth, 20, "Save & Exit", new WrapperButton(),
				() -> onClose());
		
		updateWidgetStatus();
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks)
	{
		super.render(mouseX, mouseY, partialTicks);
		
		// The heading is drawn after super.render so it appears on top.
		FontSystem.drawString(this, TextBuilder.of("Road Segment Properties"),
				TextProperties.of().centered(true), getWidth() / 2, 10.0F);
	}
	
	@Override
	public void onClose()
	{
		// With a parent and the flag off, the screen goes back to the parent and sends nothing.
		// With the flag on, it sends the packet and closes even if there is a parent. With
		// neither, it just closes.
		if(parent != null && !applyToItemStackOnClose)
		{
			ClientHelper.setScreen(parent);
			return;
		}
		
		if(applyToItemStackOnClose)
			TSNetwork.sendToServer(new PacketItemRoad(properties));
		super.onClose();
	}
	
	@Override
	public boolean isPauseScreen()
	{
		return false;
	}
}
