/*
 * A text field that draws a label string centred above itself, 12 pixels over its top edge,
 * whenever it is visible.
 */
package com.synotor.trafficsim.client.screen.widget;

import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.widget.WrapperTextField;

public class TitleTextField extends WrapperTextField {

	private String title;
	
	public TitleTextField(String title) {
		this.title = title;
	}
	
	@Override
	public void render(Renderer renderer, int mouseX, int mouseY, float
		partialTicks) {
		super.render(renderer, mouseX, mouseY, partialTicks);
		if (isVisible()) {
			RenderSystem.drawCenteredStringShadow(renderer, title, getX() + getWidth() / 2, getY() - 12,
					-1);
		}
	}
	
	/**
	 * Replaces the label shown on later renders and returns this field so calls can be chained.
	 */
	public WrapperTextField setTitle(String title) {
		this.title = title;
		return this;
	}

}
