/*
 * Renders a button either through the base widget or, once a background texture is set, as a
 * textured quad with optional flipping, tinting, state overlays and a centred label. The chaining
 * setters configure it, and the UV callback and colour supplier are consulted on every frame, so
 * both can change the look while the screen stays open.
 */
package com.synotor.trafficsim.client.screen.base.widget;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.util.text.Color4f;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class TSButton extends WrapperButton
{
    private WrapperResourceLocation backgroundTexture;
    /**
     * Evaluated on every render, so a supplier can change the texture tint from frame to frame;
     * the default is a constant colour.
     */
    private Supplier<Color4f> color = () -> TSColors._1_1_1_1;
    /**
     * Optional per-frame callback that receives the mouse position before the quad is built.
     */
    private BiConsumer<Integer, Integer> dynamicUVUpdater = null;
    /**
     * The default UV rectangle spans 0 to 1 on both axes.
     */
    private float backgroundU0 = 0;
    private float backgroundV0 = 0;
    private float backgroundU1 = 1;
    private float backgroundV1 = 1;
    private boolean isRenderOverlays = true;
    private boolean flipImageHorizontally = false;
    private boolean flipImageVertically = false;

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        if (!isVisible())
            return;

        // Runs before the texture check and before the UVs are read, so a callback that calls
        // setBackgroundUV takes effect in the same frame.
        if (this.dynamicUVUpdater != null) {
            this.dynamicUVUpdater.accept(mouseX, mouseY);
        }

        // Without a texture the base widget draws everything, and the overlays and the label below
        // are skipped.
        if (this.backgroundTexture == null) {
            super.render(mouseX, mouseY, partialTicks);
            return;
        }

        // Corners run top-left, bottom-left, bottom-right, top-right, and each UV branch must
        // follow the same order.
        Vertex v1 = new Vertex(getX(), getY(), 0);
        Vertex v2 = new Vertex(getX(), getY2(), 0);
        Vertex v3 = new Vertex(getX2(), getY2(), 0);
        Vertex v4 = new Vertex(getX2(), getY(), 0);

        // A horizontal flip swaps U0 and U1. It takes priority, so when both flags are set only
        // the horizontal flip applies.
        if (this.flipImageHorizontally) {
            v1.uv(backgroundU1, backgroundV0);
            v2.uv(backgroundU1, backgroundV1);
            v3.uv(backgroundU0, backgroundV1);
            v4.uv(backgroundU0, backgroundV0);
        } else if (this.flipImageVertically){
            v1.uv(backgroundU0, backgroundV1);
            v2.uv(backgroundU0, backgroundV0);
            v3.uv(backgroundU1, backgroundV0);
            v4.uv(backgroundU1, backgroundV1);
        } else
        {
            v1.uv(backgroundU0, backgroundV0);
            v2.uv(backgroundU0, backgroundV1);
            v3.uv(backgroundU1, backgroundV1);
            v4.uv(backgroundU1, backgroundV0);
        }

        // Each draw is wrapped in its own begin/end pair for the matching render mode.
        RenderSystem.QUADS.begin(this, RenderMode.TEXTURE);
        RenderSystem.QUADS.draw(this, RenderMode.TEXTURE, RenderProperties.of().texture(this.backgroundTexture).color(this.color.get()), v1, v2, v3, v4);
        RenderSystem.QUADS.end(this, RenderMode.TEXTURE);

        // When overlays are disabled the button shows no inactive or hover feedback over the
        // texture.
        if (this.isRenderOverlays) {
            RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
            // A translucent grey quad marks an inactive button, and an active one gets a green
            // tint only while hovered. Otherwise the begin/end pair draws nothing.
            if (!this.isActive())
            {
                RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(new Color4f(0.6f, 0.6f, 0.6f, 0.8f)), RenderUtil.quadVertices(getX(), getY(), getWidth(), getHeight()));
            }
            else if (WrapperScreen.isMouseOver(this, mouseX, mouseY))
            {
                RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(new Color4f(0.0f, 1.0f, 0.0f, 0.4f)), RenderUtil.quadVertices(getX(), getY(), getWidth(), getHeight()));
            }
            RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);
        }

        // The label is centred horizontally, limited to the button width, and centred vertically
        // by subtracting half the text height from the middle.
        FontSystem.drawString(this, TextBuilder.of(getMessage()), TextProperties.of().centered(true).maxWidth(getWidth()), this.getX() + this.getWidth() / 2, this.getY() + this.getHeight() / 2 - FontSystem.textHeight() / 2);
    }

    public TSButton setBackgroundTexture(WrapperResourceLocation backgroundTexture) {
        this.backgroundTexture = backgroundTexture;
        return this;
    }

    /**
     * Sets the texture region that is mapped onto the button; passing 0, 0, 1, 1 restores the full
     * texture.
     */
    public TSButton setBackgroundUV(float u0, float v0, float u1, float v1) {
        this.backgroundU0 = u0;
        this.backgroundV0 = v0;
        this.backgroundU1 = u1;
        this.backgroundV1 = v1;
        return this;
    }

    public TSButton setDynamicUVUpdater(BiConsumer<Integer, Integer> dynamicUVUpdater) {
        this.dynamicUVUpdater = dynamicUVUpdater;
        return this;
    }

    public TSButton setRenderOverlays(boolean renderOverlays) {
        isRenderOverlays = renderOverlays;
        return this;
    }

    public TSButton setFlipImageHorizontally(boolean flipImageHorizontally) {
        this.flipImageHorizontally = flipImageHorizontally;
        return this;
    }

    public TSButton setFlipImageVertically(boolean flipImageVertically) {
        this.flipImageVertically = flipImageVertically;
        return this;
    }

    public TSButton setColor(Supplier<Color4f> color)
    {
        this.color = color;
        return this;
    }
}
