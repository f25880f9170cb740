/*
 * Draws the standard button, then lays a caption over it whose scale is recomputed on every render
 * from the current width, so a longer caption is drawn smaller.
 */
package com.synotor.trafficsim.client.screen.base.widget;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.widget.WrapperButton;

public class ScaledTextButton extends WrapperButton
{
    private String scaledText;

    public ScaledTextButton(String scaledText)
    {
        this.scaledText = scaledText;
    }

    public ScaledTextButton()
    {
        this("");
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        super.render(mouseX, mouseY, partialTicks);

        if (!isVisible())
            return;

        // The scale is derived from the caption and the width less 6 pixels, keeping a margin on
        // both sides.
        float textScale = TextProperties.scaleFrom(this.scaledText, this.getWidth() - 6);
        // The scaled text height is centred vertically plus one pixel; with height 20, text height
        // 9 and scale 0.5, the text sits at y + 1 + 7.75.
        FontSystem.drawString(this, TextBuilder.of(this.scaledText), TextProperties.of().centered(true).scale(textScale), this.getX() + this.getWidth() / 2, this.getY() + 1 + (this.getHeight() - FontSystem.textHeight() * textScale) / 2);
    }

    public String getScaledText()
    {
        return this.scaledText;
    }

    public void setScaledText(String scaledText)
    {
        this.scaledText = scaledText;
    }
}
