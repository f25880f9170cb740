/*
 * Draws a sign block either as its canvas or, when the canvas, its background or its image is
 * missing, as the flat item icon. render skips the block while the placement helper hides it.
 * Otherwise, inside a push/pop, it applies the stored SMTransform and the block rotation before
 * calling renderSign, and it draws the offset line after the pop so that the line stays in plain
 * block space. renderSign builds one quad from the canvas size, fills it with the backboard
 * texture or a placeholder, and then draws the canvas contents over it through a Display.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.canvas.CanvasRenderProperties;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.tileentity.SignTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;

public class SignTileEntityRenderer extends WrapperTileEntityRenderer
{
	private static final WrapperResourceLocation signItemTexture = new WrapperResourceLocation("trafficsim", "textures/item/sign.png");

	public SignTileEntityRenderer()
	{
		super(null);
	}

	@Override
	public void render(WrapperTileEntity tileEntity)
	{
		super.render(tileEntity);

		if (ClientData.getPlacementHelper().shouldBlockHide(tileEntity.getPosition()))
		{
			return;
		}

		SignTileEntity signTileEntity = (SignTileEntity) tileEntity;
		TSCanvas sign = signTileEntity.getSign();

		if (sign == null || sign.getBackgroundImage() == null || sign.getBackgroundImage().findTSImage(true) == null)
		{
			RenderUtil.renderBlockCenteredPlayerFacingTexturedQuad(this, signItemTexture, 1.0f);
		}
		else
		{
			RenderSystem.push(this);
			SMTransform offset = new SMTransform(signTileEntity.getOffset());
			float scale = offset.scale;
			WrapperBlockState blockState = tileEntity.getBlockState();
			// The block rotation counts steps of 22.5 degrees, 16 to a full turn, and the sign
			// turns the opposite way; for example, rotation 4 gives -90.
			float signRotation = -22.5f * blockState.getRotation();
			RenderUtil.applySMTransformToBlock(this, offset, signRotation);
			SignTileEntityRenderer.renderSign(this, sign, scale, this.getPackedLight(), this.getPartialTicks());
			RenderSystem.pop(this);
			TileEntityRenderUtil.tryRenderOffsetLine(this, offset);
		}
	}

	/**
	 * The canvas must have a background image; its TSImage is looked up again here, so a caller
	 * that skipped render's check still gets the placeholder when the image is absent.
	 */
	public static void renderSign(Renderer renderer, TSCanvas sign, float scale, int packedLight, float partialTicks)
	{
		TSImage signImg = sign.getBackgroundImage().findTSImage(true);
		float signWidthScaled = sign.getWidth() / 16.0f * scale;
		float signHeightScaled = sign.getHeight() / 16.0f * scale;
		// Canvas sizes are in pixels, 16 to a block, and scale cancels out of the quad: a 32×16
		// canvas spans x from -1 to 1 and y from 0 to 1 at any scale, so the quad is centred
		// horizontally above the origin.
		float bbX = (-signWidthScaled / 2.0f / scale);
		float bbY = (signHeightScaled / scale);
		float bbW = (sign.getWidth() / 16.0f);
		float bbH = (sign.getHeight() / 16.0f);
		Vertex b0 = new Vertex(bbX, bbY, 0.0f)
				.uv(0.0f, 0.0f)
				.uv2(packedLight);
		Vertex b1 = new Vertex(bbX, bbY - bbH, 0.0f)
				.uv(0.0f, 1.0f)
				.uv2(packedLight);
		Vertex b2 = new Vertex(bbX + bbW, bbY - bbH, 0.0f)
				.uv(1.0f, 1.0f)
				.uv2(packedLight);
		Vertex b3 = new Vertex(bbX + bbW, bbY, 0.0f)
				.uv(1.0f, 0.0f)
				.uv2(packedLight);

		// Without an image or backboard the quad is split along the b3–b1 diagonal, with the
		// upper-left triangle black and the lower-right one in IMG_NOT_FOUND_COLOR; each triangle
		// is sent as a quad that repeats b3.
		if (signImg == null || !signImg.tryGeneratingBackboard())
		{
			RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR);
			RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR,
					RenderProperties.of(new Color4f(0.0f, 0.0f, 0.0f, 1.0f)),
					b3,
					b1,
					b0,
					b3);
			RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR,
					RenderProperties.of(RenderUtil.IMG_NOT_FOUND_COLOR),
					b3,
					b2,
					b1,
					b3);
			RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_COLOR);
		}
		else
		{
			RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_TEXTURE_LIGHTAFF_CULL);
			// The backboard is tinted to half brightness and is lit by the block's packed light.
			RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_TEXTURE_LIGHTAFF_CULL,
					RenderProperties.of()
							.color(new Color4f(0.5f, 0.5f, 0.5f, 1))
							.texture(signImg.getBackboardLocation())
							.packedLight(packedLight),
					b3,
					b2,
					b1,
					b0);
		}

		//SECOND RENDER UI PASS
		//TODO: persistent display object by tileEntity and remove dummy
		Display dummyDisplay = new Display("dummy", (-signWidthScaled / 2.0f) / scale, (signHeightScaled / scale), 0,
				signWidthScaled, signHeightScaled, 0, 0);
		// The Display shares the quad's top-left corner but uses the scaled width and height, and
		// it draws the canvas affected by light.
		RenderUtil.renderDisplay(renderer, dummyDisplay, sign, new CanvasRenderProperties()
				.setPackedLight(packedLight)
				.setLightAffected(true), partialTicks);
	}
}
