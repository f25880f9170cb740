/*
 * Chained options for FontSystem.drawString: a chain starts at of(), and each setter returns this.
 * By default there is no width limit, no centring, shadow is on, colour is -1, and scale is null,
 * meaning none has been chosen. autoScale and autoScaleUp read maxWidth at the moment they are
 * called, so maxWidth must be set earlier in the chain.
 */
package com.synotor.cmf.client.render;

import net.minecraft.client.Minecraft;

public class TextProperties {

    public static TextProperties of() {
        return new TextProperties();
    }

    private float maxWidth = Float.MAX_VALUE;
    private boolean centered = false;
    private boolean shadow = true;
    private int color = -1;
    private Float scale = null;

    private TextProperties() {}

    public TextProperties maxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public TextProperties centered(boolean centered) {
        this.centered = centered;
        return this;
    }

    public TextProperties color(int color) {
        this.color = color;
        return this;
    }

    public TextProperties scale(float scale) {
        this.scale = scale;
        return this;
    }

    public TextProperties autoScale(String text) {
        this.scale = scaleFrom(text, this.maxWidth);
        return this;
    }

    public TextProperties autoScaleUp(String text) {
        this.scale = scaleFromUp(text, this.maxWidth);
        return this;
    }

    public TextProperties shadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public boolean isCentered() {
        return centered;
    }

    public int getColor() {
        return color;
    }

    public Float getScale() {
        return scale;
    }

    public boolean isShadow() {
        return this.shadow;
    }

    /**
     * Caps scaleFromUp at 1, so text can only shrink: maxWidth 50 gives 0.5 for text 100 wide and
     * 1 for text 25 wide.
     */
    public static float scaleFrom(String text, float maxWidth) {
        return Math.min(1.0F, scaleFromUp(text, maxWidth));
    }

    /**
     * Divides maxWidth by the text's width as measured by the game's font: 50 over a width of 25
     * gives 2. A width of 0 makes the float division give infinity for any positive maxWidth.
     */
    public static float scaleFromUp(String text, float maxWidth) {
        return maxWidth / Minecraft.m_91087_().f_91062_.m_92895_(text);
    }



}
