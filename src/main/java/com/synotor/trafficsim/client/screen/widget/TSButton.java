/*
 * A button that draws a chosen texture region as its background when a texture is set, and falls
 * back to the base rendering when none is set. Over the texture it draws a translucent overlay,
 * grey while inactive or green while hovered, then the centred message. Setters return the button
 * so calls can be chained.
 */
package com.synotor.trafficsim.client.screen.widget;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.render.RenderUtil;

public class TSButton extends WrapperButton {
	
	private WrapperResourceLocation backgroundTexture;	
	/**
	 * The defaults 0 to 1 map the whole texture across the button.
	 */
	private float backgroundU0 = 0f;
	private float backgroundV0 = 0f;
	private float backgroundU1 = 1f;
	private float backgroundV1 = 1f;
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		if (!isVisible()) {return;}
		if (backgroundTexture == null) {
			super.render(mouseX, mouseY, partialTicks);
			return;
		}
		// u0/v0 go to the left/top edge and u1/v1 to the right/bottom edge, so setBackgroundUV(0,
		// 0, 0.5f, 1) shows the left half of the texture.
		RenderSystem.QUADS.begin(this, RenderMode.TEXTURE);
		RenderSystem.QUADS.draw(this, RenderMode.TEXTURE, 
				RenderProperties.of().texture(backgroundTexture), 
				new Vertex(getX2(), getY2(), 0).uv(backgroundU1, backgroundV1),
				new Vertex(getX2(), getY(), 0).uv(backgroundU1, backgroundV0),
				new Vertex(getX(), getY(), 0).uv(backgroundU0, backgroundV0),
				new Vertex(getX(), getY2(), 0).uv(backgroundU0, backgroundV1));
		RenderSystem.QUADS.end(this, RenderMode.TEXTURE);
		
		// begin and end stay paired even when no overlay is drawn. The inactive check comes first,
		// so an inactive button never shows the hover tint.
		RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
		if (!isActive()) {
			RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR,
					RenderProperties.of(new Color4f(0.6f, 0.6f, 0.6f, 0.8f)),
					RenderUtil.quadVertices(getX(), getY(), getWidth(), getHeight()));
		} else if (WrapperScreen.isMouseOver(this, mouseX, mouseY)) {
			RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, 
					RenderProperties.of(new Color4f(0, 1, 0, 0.4f)),
					RenderUtil.quadVertices(getX(), getY(), getWidth(), getHeight()));
		}
		
		RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);
		// The text is limited to the button width, and its y is moved up by half the text height
		// so it sits centred vertically.
		FontSystem.drawString(this, TextBuilder.of(getMessage()), TextProperties.of().centered(true).maxWidth(getWidth()), getX() + getWidth() / 2,
				getY() + getHeight() / 2 - FontSystem.textHeight() / 2);
	}
	
	public TSButton setBackgroundTexture(WrapperResourceLocation backgroundTexture) {
		this.backgroundTexture = backgroundTexture;
		return this;
	}
	
	public TSButton setBackgroundUV(float u0, float v0, float u1, float v1) {
		this.backgroundU0 = u0;
		this.backgroundV0 = v0;
		this.backgroundU1 = u1;
		this.backgroundV1 = v1;
		return this;
	}
	
	

}
