/*
 * A button that, after the base rendering, draws its own text scaled to fit the button width. The
 * text is centred horizontally and vertically using the text height multiplied by the scale.
 */
package com.synotor.trafficsim.client.screen.widget;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.widget.WrapperButton;

public class ScaledTextButton extends WrapperButton {

	private String scaledText;
	
	public ScaledTextButton(String scaledText) {
		this.scaledText = scaledText;
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		super.render(mouseX, mouseY, partialTicks);
		if (!isVisible()) {return;}
		
		// The width less 6 leaves a 3-unit margin on each side for the scaled text.
		float textScale = TextProperties.scaleFrom(scaledText, getWidth() - 6);
		FontSystem.drawString(this, TextBuilder.of(scaledText), 
				TextProperties.of().centered(true).scale(textScale), 
				getX() + getWidth() / 2, getY() + 1 + (getHeight() - FontSystem.textHeight() * textScale) / 2);
	}
	
	public String getScaledText() {
		return scaledText;
	}

	public void setScaledText(String scaledText) {
		this.scaledText = scaledText;
	}
}
