/*
 * A text field that, after its normal drawing, shows a fixed hint string inside itself whenever it
 * is visible, unfocused and holds no text.
 */
package com.synotor.trafficsim.client.screen.widget;

import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.widget.WrapperTextField;

public class PlaceHolderTextField extends WrapperTextField {

	private final String placeHolder;
	
	public PlaceHolderTextField(String placeHolder) {
		this.placeHolder = placeHolder;
	}
	
	@Override
	public void render(Renderer renderer, int mouseX, int mouseY, float
		partialTicks) {
		super.render(renderer, mouseX, mouseY, partialTicks);
		// The hint is drawn after super.render so it lands over the empty field; with a height of
		// 20 the text's y is getY() + 6.
		if (getValue().isEmpty() && !isFocused() && isVisible()) {
			RenderSystem.drawStringShadow(renderer, placeHolder, getX() + 2, getY() - 4 + getHeight() / 2,
					-1);
			return;
		}
	}
}
