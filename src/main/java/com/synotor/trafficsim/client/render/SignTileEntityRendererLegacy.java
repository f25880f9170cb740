/*
 * Renders the older sign block inside one push/pop. It rotates about X, Y and Z by the stored
 * offset and then translates by the stored offsets times 0.06125, so the shift runs along the
 * rotated axes. It then passes the sign to PoleTileEntityRenderer's pole attachment drawing.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.tileentity.SignTileEntityLegacy;

public class SignTileEntityRendererLegacy extends WrapperTileEntityRenderer
{
	public SignTileEntityRendererLegacy()
	{
		super(null);
	}

	@Override
	public void render(WrapperTileEntity tileEntity)
	{
		super.render(tileEntity);
		SignTileEntityLegacy signTileEntity = (SignTileEntityLegacy) tileEntity;
		RenderSystem.push(this);
		RenderSystem.rotateDegreesX(this, signTileEntity.getOffset().xRotation);
		RenderSystem.rotateDegreesY(this, signTileEntity.getOffset().yRotation);
		RenderSystem.rotateDegreesZ(this, signTileEntity.getOffset().zRotation);
		RenderSystem.translate(this, signTileEntity.getOffset().xOffset * 0.06125, signTileEntity.getOffset().yOffset * 0.06125, signTileEntity.getOffset().zOffset * 0.06125);
		// The look direction starts as -Z and turns about Y by 180 degrees plus -22.5 degrees for
		// each rotation step.
		Vector3d signLookVec = new Vector3d(0, 0, -1).rotateY((float) Math.toRadians(180 + signTileEntity.getBlockState().getRotation() * -22.5f));
		PoleTileEntityRenderer.renderSignPoleAttachment(this, signTileEntity.getSign(), signLookVec, signTileEntity.getScale());
		RenderSystem.pop(this);
	}
}
