/*
 * Lets an item draw its own tooltip from the mouse position and the screen width and height.
 */
package com.synotor.cmf.item;

import com.synotor.cmf.client.render.ISimpleRenderer;

public interface CustomToolTipRenderer {
    public void renderToolTip(ISimpleRenderer renderer, WrapperItemStack wrapperItemStack, int mouseX, int mouseY, int screenWidth, int screenHeight);
}
