/*
 * A button that draws only its centred message, with no background or hover feedback, optionally
 * scaled.
 */
package com.synotor.trafficsim.client.screen.widget;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.widget.WrapperButton;

public class TextOnlyButton extends WrapperButton {

	private final float scale;
	
	/**
	 * -1, like any scale of 0 or below, selects the unscaled branch in render.
	 */
	public TextOnlyButton() {
		this.scale = -1;
	}

	public TextOnlyButton(float scale) {
		this.scale = scale;
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		if (!isVisible()) return;
		
		if (this.scale > 0) {
			RenderSystem.push(this);
			RenderSystem.scale(this, this.scale, this.scale, this.scale);
			// Positions are divided by the scale because drawing happens inside the scaled
			// transform. With scale 0.5, a centre x of 100 becomes 200, which the transform maps
			// back to 100. The push/pop pair keeps the scale from reaching later drawing.
			FontSystem.drawString(this, TextBuilder.of(getMessage()), TextProperties.of().centered(true), 
					(getX() + getWidth() / 2) / this.scale, (getY() + (getHeight() - 8) / 2) / this.scale);
			RenderSystem.pop(this);
		} else {
			FontSystem.drawString(this, TextBuilder.of(getMessage()), TextProperties.of().centered(true), 
					getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2);
		}
	}
}
