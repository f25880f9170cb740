/*
 * Lets the player edit a sign tile entity's offset on the client and sends the tile entity to the
 * server in PacketUpdateSignBlock when the screen closes.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateSignBlock;
import com.synotor.trafficsim.tileentity.SignTileEntity;

public class EditSignBlockScreen extends WrapperScreen
{
	private SignTileEntity clientSideTileEntity;
	
	private WrapperButton offsetButton;
	
	public EditSignBlockScreen(SignTileEntity signTileEntity)
	{
		super("Edit Sign Block");
		this.clientSideTileEntity = signTileEntity;
	}
	
	@Override
	public void initialize()
	{
		int currentY = 75;
		
		// Opens the transform editor on the sign's offset with half-pixel steps and scaling
		// enabled, but without the half-block steps the node and exhibit screens add.
		offsetButton = addButton(getWidth()/2 - 40, currentY, 80, 20, "Offset", new WrapperButton(),
				() -> ClientHelper.setScreen(new EditTransformScreen(this, clientSideTileEntity.getOffset()).addHalfPixelPrecision().setAllowScaling()));
		currentY += offsetButton.getHeight() + 15;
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
		// Sends the edited tile entity before super.onClose, so offset changes made in the child
		// editor reach the server.
		TSNetwork.sendToServer(new PacketUpdateSignBlock(clientSideTileEntity));
		
		super.onClose();
	}
}
