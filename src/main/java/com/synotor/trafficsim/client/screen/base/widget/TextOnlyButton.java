/*
 * Draws only the centred message text, with no background, optionally scaled by a fixed factor
 * chosen at construction. Any factor of zero or below selects the plain unscaled path.
 */
package com.synotor.trafficsim.client.screen.base.widget;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.widget.WrapperButton;

public class TextOnlyButton extends WrapperButton
{
    private final float scale;

    public TextOnlyButton()
    {
        // A negative value falls outside the check in render, so the text is drawn at normal size.
        this.scale = -1;
    }

    public TextOnlyButton(float scale)
    {
        this.scale = scale;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        if (!isVisible())
            return;

        // Restricting scaling to positive values also avoids dividing the coordinates by zero.
        if (this.scale > 0)
        {
            // The push/pop pair keeps the scale from leaking into widgets rendered afterwards.
            RenderSystem.push(this);
            RenderSystem.scale(this, this.scale, this.scale, this.scale);
            // The coordinates are divided by the scale so that the scaled transform maps them back
            // to the button centre; with scale 2 and a centre x of 100 the text is drawn at 50,
            // which lands on 100.
            FontSystem.drawString(this, TextBuilder.of(getMessage()), TextProperties.of().centered(true), (getX() + getWidth() / 2) / this.scale, (getY() + (getHeight() - 8) / 2) / this.scale);
            RenderSystem.pop(this);
        }
        else
        {
            FontSystem.drawString(this, TextBuilder.of(getMessage()), TextProperties.of().centered(true), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2);
        }
    }
}
