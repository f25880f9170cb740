/*
 * Lets the player edit a model exhibit tile entity on the client and sends the whole tile entity
 * to the server when the screen closes. One button opens a spawning-group picker that writes the
 * chosen group id straight onto the tile entity. A second button opens a transform editor on the
 * tile entity's offset. Since every edit goes onto the same client-side object, the packet built
 * in onClose carries all of them. updateWidgetStatus rewrites the group button's label and can
 * only run once initialize has created that button.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateModelExhibit;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.tileentity.ModelExhibitTileEntity;

public class EditModelExhibitScreen extends WrapperScreen
{
	private WrapperButton editOffsetButton;
	private ScaledTextButton spawningGroupButton;
	
	/**
	 * The tile entity being edited in place; the picker callback, the transform editor and the
	 * closing packet all work on this one object.
	 */
	private ModelExhibitTileEntity clientSideModelExhibitTileEntity;
	
	public EditModelExhibitScreen(ModelExhibitTileEntity clientSideModelExhibitTileEntity)
	{
		super("Edit Model Exhibit");
		
		this.clientSideModelExhibitTileEntity = clientSideModelExhibitTileEntity;
	}
	
	@Override
	public void initialize()
	{
		int buttonWidth = 120;
		int curY = 50;
		int curX = getWidth() / 2 - buttonWidth / 2;
		
		// The label starts empty because updateWidgetStatus fills it in. The picker callback
		// stores the chosen group's id and refreshes the label. The last lambda picks out the
		// group whose id equals the one currently set.
		this.spawningGroupButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""),
				() -> ClientData.SCREEN_MANAGER.openSpawningGroupPickerScreen(this, group ->
				{
					this.clientSideModelExhibitTileEntity.setSpawningGroup(group.id);
					updateWidgetStatus();
				}, null, group -> group.id.equals(this.clientSideModelExhibitTileEntity.getSpawningGroup())));
		// Moves the next button below this one with a 5 pixel gap.
		curY += spawningGroupButton.getHeight() + 5;
		
		// Opens the transform editor on the tile entity's offset, with half-pixel and half-block
		// steps and scaling enabled.
		this.editOffsetButton = addButton(curX, curY, buttonWidth, 20, "Offset", new WrapperButton(),
				() -> ClientHelper.setScreen(new EditTransformScreen(this,
						this.clientSideModelExhibitTileEntity.getOffset())
								.addHalfPixelPrecision().addHalfBlockPrecision().setAllowScaling()));
		curY += editOffsetButton.getHeight() + 5;
		
		updateWidgetStatus();
	}
	
	private void updateWidgetStatus()
	{
		// An empty id shows a prompt. Otherwise the id is looked up among the spawn-group global
		// data, and the raw id is shown when no entry is found.
		if(clientSideModelExhibitTileEntity.getSpawningGroup().isEmpty())
			spawningGroupButton.setScaledText("Select spawning group");
		else
		{
			FolderEssentialData group = ClientData.DATA_MANAGER.getGlobalDataEntry(
					clientSideModelExhibitTileEntity.getSpawningGroup(), GlobalDataType.SPAWN_GROUP);
			spawningGroupButton.setScaledText("Spawning group: " + (group != null ? group.title : clientSideModelExhibitTileEntity.getSpawningGroup()));
		}
	}
	
	@Override
	public void tick()
	{
		
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks)
	{
		renderBackground();
		
		super.render(mouseX, mouseY, partialTicks);
	}
	
	@Override
	public void onClose()
	{
		// The update packet is sent before super.onClose so the server gets the edited state as
		// the screen closes.
		TSNetwork.sendToServer(new PacketUpdateModelExhibit(clientSideModelExhibitTileEntity));
		
		super.onClose();
	}
	
	@Override
	public boolean isPauseScreen()
	{
		return false;
	}
}
