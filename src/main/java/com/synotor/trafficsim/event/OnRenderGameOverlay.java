/*
 * Draws the client's HUD overlays each frame: an exit-vehicle progress bar while
 * RidingHelper.exitProgress is positive, any screen text from ClientHelper, and then either the
 * placement rotation readout or an inspector icon. tryRenderPreviewOverlay draws the rotation
 * lines only while sneaking with a placeable preview and a valid place location. Its true result
 * suppresses the inspector icon, so the two never share the top-left corner.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.event.WrapperRenderGameOverlayTextEvent;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.RidingHelper;
import com.synotor.trafficsim.client.preview.PreviewPlacement;
import com.synotor.trafficsim.client.preview.Previewable;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

public class OnRenderGameOverlay implements WrapperRenderGameOverlayTextEvent {
	/**
	 * Texture for the top-left icon drawn while an inspection is active.
	 */
	private static final WrapperResourceLocation inspectorItemTexture = new WrapperResourceLocation("trafficsim", "textures/item/inspector.png");
	
	@Override
	public void event(Renderer renderer, int guiScaledWidth, int guiScaledHeight, float partialTicks) {
		if (RidingHelper.exitProgress > 0) {
			// The label sits at two thirds of the screen height; with a height of 240 that is y
			// 160.
			int y = (int) (guiScaledHeight / 1.5);

			FontSystem.drawString(renderer, TextBuilder.of("Exiting vehicle..."), TextProperties.of().centered(true).color(12927557), guiScaledWidth / 2, y);

			// The bar goes directly under the label, with a 2-pixel gap.
			y+= FontSystem.textHeight() + 2;
			// The bar is an eighth of the width, one text line tall, and centred; a width of 480
			// gives a 60-wide bar at x 210.
			int progressbarWidth = guiScaledWidth / 8;
			int progressbarHeight = FontSystem.textHeight();
			int progressbarX = (guiScaledWidth - progressbarWidth) / 2;
			
			// Steps back 0.05 and adds 0.05 times partialTicks to smooth the bar between ticks;
			// exitProgress 0.5 at partialTicks 0.4 gives 0.47.
			float progress = RidingHelper.exitProgress - 0.05f + 0.05f * partialTicks;
			
			Vertex v0 = new Vertex(progressbarX, y, 0);
			Vertex v1 = new Vertex(progressbarX, y + progressbarHeight, 0);
			Vertex v2 = new Vertex(progressbarX + progressbarWidth, y + progressbarHeight, 0);
			Vertex v3 = new Vertex(progressbarX + progressbarWidth, y, 0);
			
			// White background and red fill share one batch; the red is drawn second so it lies
			// over the white. It runs from the left edge for progress times the width, so 0.47 of
			// 60 fills 28.2.
			RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR);
			RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, RenderProperties.of(TSColors.WHITE), v0, v1, v2, v3);
			RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, RenderProperties.of(TSColors.CHRISTMAS_RED), v0, v1, v1.add(progressbarWidth * progress, 0, 0), v0.add(progressbarWidth * progress, 0, 0));
			RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_COLOR);
		}
		
		// Text sent with PacketSendTextOverlay, centred at a quarter of the screen height until it
		// expires.
		String screenText = ClientHelper.getScreenText();
		if (screenText != null)
			FontSystem.drawString(renderer, TextBuilder.of(screenText), TextProperties.of().centered(true), guiScaledWidth / 2, guiScaledHeight / 4);
		
		WrapperPlayer player = ClientHelper.getPlayer();
		
		boolean renderedPreview = tryRenderPreviewOverlay(renderer, player);
		
		if (!renderedPreview && ClientData.getInspection() != null) {
			// The icon is a square one eighteenth of the screen height, one pixel in from the
			// corner; a height of 360 gives 20.
			float iconSize = guiScaledHeight / 18f;
			float iconX = 1;
			float iconY = 1;
			
			RenderSystem.QUADS.begin(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE);
			// UVs 0 to 1 map the whole texture onto the quad.
			RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE, RenderProperties.of().texture(inspectorItemTexture),
					new Vertex(iconX, iconY, 0).uv(0, 0),
					new Vertex(iconX, iconY + iconSize, 0).uv(0, 1),
					new Vertex(iconX + iconSize, iconY + iconSize, 0).uv(1, 1),
					new Vertex(iconX + iconSize, iconY, 0).uv(1, 0));
			RenderSystem.QUADS.end(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE);
		}
	}
	
	/**
	 * Returns false without drawing unless sneaking, a previewable with a block registry name
	 * exists, and a place location is found.
	 */
	private boolean tryRenderPreviewOverlay(Renderer renderer, WrapperPlayer player) {
		if (!player.isShiftKeyDown())
			return false;
		
		Tuple2d<Previewable, TSDataObject> previewableTuple = ClientData.getPlacementHelper().getCurrentPreviewable();
		
		if (previewableTuple == null || previewableTuple.getFirst().getPreviewBlockRegistryName() == null)
			return false;
		
		PreviewPlacement placeLoc = ClientData.getPlacementHelper().getCurrentPlaceLocation(previewableTuple.getFirst().getPlaceState());
		
		if (placeLoc == null)
			return false;
		
		FontSystem.drawString(renderer, TextBuilder.of("x Rot: ").color(TextColor.BLUE).text("" + MathUtil.round(placeLoc.offset.xRotation, 1)), TextProperties.of(), 3, 3);
		FontSystem.drawString(renderer, TextBuilder.of("Y Rot: ").color(TextColor.BLUE).text("" + MathUtil.round(placeLoc.offset.yRotation, 1)), TextProperties.of(), 3, 12);
		
		return true;
	}
}
