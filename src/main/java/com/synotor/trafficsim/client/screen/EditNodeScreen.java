/*
 * Edits a node on the client using a NodeDataObject snapshot and sends the result to the server as
 * a PacketUpdateNode. The constructor builds a dummy Node from the data object, plus a separate
 * mutable list of dummy outgoing road segments. The widgets write into the dummy node's name,
 * speed limit, offset and ban matcher. The list is handed by reference to EditRoadsegmentsScreen,
 * so edits made there end up in it. onClose attaches the list back onto the dummy node before
 * sending. While the offset is being edited, each change is also applied live to the client tile
 * entities of the node and its neighbours. Escape is ignored, so the packet is only sent through
 * the Done button.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateNode;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadSegmentDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TransformDataObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditNodeScreen extends WrapperScreen
{
	private WrapperTextField nameTextField;
	private WrapperButton bannedPropertiesButton;
	private WrapperButton editRoadsegmentsButton;
	private WrapperTextField speedLimitTextField;
	private WrapperButton offsetButton;
	private WrapperButton doneButton;
	
	/**
	 * Stands in for the real node during editing. It is also used as a block position to find the
	 * node's tile entity and to match road segment ends in applyOffsetUpdateLive.
	 */
	private Node dummyNode;
	private List<RoadSegment> outgoingDummyRoadsegments;
	
	public EditNodeScreen(NodeDataObject nodeDataObject)
	{
		super("Edit Node");
		
		// Starts from a zero position and a default transform, then copies everything except road
		// segments from the data object. The generated speed limit is set separately on the next
		// line.
		this.dummyNode = new Node(0, 0, 0, new Transform()).writeAllButRoadSegments(nodeDataObject);
		dummyNode.setGeneratedSpeedLimitKMH(nodeDataObject.generatedSpeedLimitKMH);
		
		// Wrapped in an ArrayList so the list can be edited and later re-added to the node in
		// onClose.
		this.outgoingDummyRoadsegments = new ArrayList<>(RoadSegment.createDummyRoadSegments(nodeDataObject, false));
	}
	
	@Override
	public void initialize()
	{
		int startY = 40;
		int buttonGap = 4;
		int buttonWidth = 140;
		
		// Centres the 140 pixel column horizontally; every widget below uses the same x.
		nameTextField = addTextField((getWidth() - buttonWidth) / 2, startY, buttonWidth, 20, "", new WrapperTextField().setPlaceHolder("Name"));
		nameTextField.setValue(dummyNode.getName());
		nameTextField.setMaxTextLength(80);
		// Each keystroke writes the name straight onto the dummy node.
		nameTextField.setResponder(name -> dummyNode.setName(name));
		startY += nameTextField.getHeight() + buttonGap;
		
		speedLimitTextField = addTextField((getWidth() - buttonWidth) / 2, startY, buttonWidth, 20,
				"", new WrapperTextField().setTitle(ClientData.getUsedSpeedType().getPrettyString(), 4));
		speedLimitTextField.setMaxTextLength(8);
		// Shows the stored km/h limit converted to the player's chosen speed unit and rounded to 3
		// decimals. The responder is attached after this call, so setting the initial value does
		// not reach doneButton, which is created later.
		speedLimitTextField.setValue(""+MathUtil.round(ClientData.getUsedSpeedType().fromKMH(dummyNode.getSpeedLimitKMH()), 3));
		speedLimitTextField.setResponder(speedLimit ->
		{
			// Text that is not a number disables Done and leaves the node's last valid limit
			// unchanged. This way an invalid entry cannot be saved.
			boolean isDouble = MathUtil.isDouble(speedLimit);
			doneButton.setActive(isDouble);
			if(!isDouble)
				return;
			// Converts the typed value from the player's unit back to km/h, then clamps it before
			// storing.
			dummyNode.setSpeedLimitKMH(clampSpeedLimit(ClientData.getUsedSpeedType().toKMH(Double.parseDouble(speedLimit))));
		});
		startY += speedLimitTextField.getHeight()+buttonGap;
		
		// The title is built once, when initialize runs. The change listener pushes each offset
		// change to the world at once through applyOffsetUpdateLive.
		offsetButton = addButton((getWidth() - buttonWidth) / 2, startY, buttonWidth, 20, getOffsetButtonTitle(), new WrapperButton(),
				() -> ClientHelper.setScreen(new EditTransformScreen(this, dummyNode.getOffset()).addHalfPixelPrecision().addHalfBlockPrecision().setChangeListener(offset -> applyOffsetUpdateLive())));
		startY += offsetButton.getHeight() + buttonGap;
		
		bannedPropertiesButton = addButton((getWidth() - buttonWidth) / 2, startY, buttonWidth, 20, "Banned Vehicles", new WrapperButton(),
				() -> ClientHelper.setScreen(new EditTSMatcherScreen(this, dummyNode.getPathingBanMatcher())));
		startY += bannedPropertiesButton.getHeight() + buttonGap;
		
		editRoadsegmentsButton = addButton((getWidth() - buttonWidth) / 2, startY, buttonWidth, 20, "Roadsegments", new WrapperButton(),
				() -> ClientHelper.setScreen(new EditRoadsegmentsScreen(this, outgoingDummyRoadsegments)));
		startY += editRoadsegmentsButton.getHeight()+buttonGap;
		
		// Anchored 40 pixels above the bottom of the screen rather than below the stacked widgets.
		doneButton = addButton((getWidth() - buttonWidth) / 2, getHeight()-40, buttonWidth, 20, "Done", new WrapperButton(),
				() -> onClose());
		
		updateWidgetStatus();
	}
	
	private void updateWidgetStatus()
	{
		// Keeps the banned-vehicles button inactive.
		bannedPropertiesButton.setActive(false);
	}
	
	@Override
	public void tick()
	{
		// The text fields are ticked and rendered by hand here, alongside super.render.
		nameTextField.tick();
		speedLimitTextField.tick();
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks)
	{
		renderBackground();
		
		nameTextField.render(this, mouseX, mouseY, partialTicks);
		speedLimitTextField.render(this, mouseX, mouseY, partialTicks);
		
		super.render(mouseX, mouseY, partialTicks);
	}
	
	@Override
	public void onClose()
	{
		//Puts the edited road segments back on the dummy node and sends it to the server
		dummyNode.getAdjacentRoadSegments().clear();
		// The node's segments are cleared first, so only the edited list is sent and no old
		// segment is left beside its edited copy.
		for(RoadSegment outgoing : outgoingDummyRoadsegments)
			dummyNode.addAdjacentRoadSegment(outgoing);
		
		TSNetwork.sendToServer(new PacketUpdateNode(dummyNode));
		super.onClose();
	}
	
	@Override
	public boolean shouldCloseOnEsc()
	{
		// Escape does nothing, so leaving goes through Done, which stays disabled while the speed
		// text is invalid.
		return false;
	}
	
	@Override
	public boolean isPauseScreen()
	{
		return false;
	}
	
	private void applyOffsetUpdateLive()
	{
		// Returns without changes when the node's position holds no NodeTileEntity in the client
		// world.
		WrapperTileEntity tileEntity = ClientHelper.getWorld().getBlockEntity(dummyNode);
		if(tileEntity == null || !(tileEntity instanceof NodeTileEntity))
			return;
		NodeTileEntity nodeTileEntity = (NodeTileEntity) tileEntity;
		
		// A single new offset object is shared by this node's data object and every matching
		// segment end below.
		TransformDataObject newOffset = new TransformDataObject(dummyNode.getOffset());
		
		//Apply new offset to node and all adjacent nodes
		List<RoadSegmentDataObject> allAdjRoads = new ArrayList<>();
		allAdjRoads.addAll(nodeTileEntity.getNodeDataObject().inboundRoadSegments);
		allAdjRoads.addAll(nodeTileEntity.getNodeDataObject().outgoingRoadSegments);
		// The set removes duplicate positions. It includes this node's own position, since it is
		// an end of each of its own segments; a segment A to B adds both A and B.
		Set<Vector3i> allNodesToUpdate = new HashSet<>();
		for(RoadSegmentDataObject dO : allAdjRoads)
		{
			allNodesToUpdate.add(dO.getFirstNodePos());
			allNodesToUpdate.add(dO.getSecondNodePos());
		}
		// The node's own offset is replaced and its road segments are flagged for a client update
		// before its neighbours are handled.
		nodeTileEntity.getNodeDataObject().offset = newOffset;
		nodeTileEntity.setClientRoadSegmentsNeedUpdate();
		for(Vector3i nodeToUpdatePos : allNodesToUpdate)
		{
			WrapperTileEntity tileEntityToUpdate = ClientHelper.getWorld().getBlockEntity(new BlockPos(nodeToUpdatePos));
			// Skips positions that are not loaded, hold another kind of tile entity, or have no
			// node data.
			if(tileEntityToUpdate == null || !(tileEntityToUpdate instanceof NodeTileEntity) || ((NodeTileEntity)tileEntityToUpdate).getNodeDataObject() == null)
				continue;
			NodeTileEntity nodeTileEntityToUpdate = (NodeTileEntity) tileEntityToUpdate;
			for(RoadSegmentDataObject dO : nodeTileEntityToUpdate.getNodeDataObject().inboundRoadSegments)
			{
				// Whichever end of the segment sits at this node takes the new offset. Because of
				// the else-if, a segment whose both ends are here updates only its second end.
				if(dO.getSecondNodePos().equals(dummyNode))
					dO.secondNodeOffset = newOffset;
				else if(dO.getFirstNodePos().equals(dummyNode))
					dO.firstNodeOffset = newOffset;
			}
			for(RoadSegmentDataObject dO : nodeTileEntityToUpdate.getNodeDataObject().outgoingRoadSegments)
			{
				if(dO.getSecondNodePos().equals(dummyNode))
					dO.secondNodeOffset = newOffset;
				else if(dO.getFirstNodePos().equals(dummyNode))
					dO.firstNodeOffset = newOffset;
			}
			nodeTileEntityToUpdate.setClientRoadSegmentsNeedUpdate();
		}
	}
	
	private double clampSpeedLimit(double speedLimit)
	{
		// Keeps the limit between -1 and the configured maximum; for example, -5 becomes -1.
		return MathUtil.clamp(speedLimit, -1, CommonConfigValues.maxSpeedLimit);
	}
	
	private String getOffsetButtonTitle()
	{
		// Each offset component is rounded to 2 decimals.
		return "Offset: "+MathUtil.round(dummyNode.getOffset().xOffset, 2)+
				" "+MathUtil.round(dummyNode.getOffset().yOffset, 2)+
				" "+MathUtil.round(dummyNode.getOffset().zOffset, 2);
	}
}
