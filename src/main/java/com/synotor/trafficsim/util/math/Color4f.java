/*
 * Immutable RGBA color with float components, nominally 0 to 1, built from packed RGB or BGR ints
 * or from a java.awt.Color. The constructor packs the components once into two ints, ARGB and
 * ABGR, which getRGBInt and getBGRAInt return. darker builds a new color instead of changing this
 * one.
 */
package com.synotor.trafficsim.util.math;

import java.awt.Color;

public class Color4f {

    private final float r;
    private final float g;
    private final float b;
    private final float a;

    private final int argb;
    private final int abgr;

    public static Color4f fromRGB(int rgb, boolean withAlpha) {
        float r;
        float g;
        float b;
        float a;
        if (withAlpha) {
            r = (float) ((rgb >> 16) & 0xFF) / 255;
            g = (float) ((rgb >>  8) & 0xFF) / 255;
            b = (float) ((rgb >>  0) & 0xFF) / 255;
            // Alpha comes from the top byte only when withAlpha is set; otherwise the top byte is
            // ignored and the color is opaque, so 0x80FF0000 gives opaque red.
            a = (float) ((rgb >>  24) & 0xFF) / 255;
        }
        else {
            r = (float) ((rgb >> 16) & 0xFF) / 255;
            g = (float) ((rgb >>  8) & 0xFF) / 255;
            b = (float) ((rgb >>  0) & 0xFF) / 255;
            a = 1.0f;
        }

        return new Color4f(r, g, b, a);
    }

    public static Color4f fromRGB(int rgb) {
        return fromRGB(rgb, false);
    }

    public static Color4f fromBGR(int bgr, float alpha) {
        // Red is read from the low byte and blue from bits 16 to 23, the reverse of fromRGB.
        float r = (float) ((bgr >>  0) & 0xFF) / 255;
        float g = (float) ((bgr >>  8) & 0xFF) / 255;
        float b = (float) ((bgr >> 16) & 0xFF) / 255;

        return new Color4f(r, g, b, alpha);
    }

    public static Color4f fromBGR(int bgr) {
        return fromBGR(bgr, 1.0f);
    }

    public Color4f(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        // Each component is scaled by 255 and truncated, so 0.5 packs as 127, not 128.
        this.argb = ((int)(a*255)&0xFF) << 24 | ((int)(r*255)&0xFF) << 16 | ((int)(g*255)&0xFF) << 8 | ((int)(b*255)&0xFF) << 0;
        this.abgr = ((int)(a*255)&0xFF) << 24 | ((int)(b*255)&0xFF) << 16 | ((int)(g*255)&0xFF) << 8 | ((int)(r*255)&0xFF) << 0;
    }

    public Color4f(Color color) {
        this(color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f, color.getAlpha()/255f);
    }

    public Color4f darker(float factor) {
        return new Color4f(
                Math.max(getRed()*factor, 0.0f),
                Math.max(getGreen()*factor, 0.0f),
                Math.max(getBlue()*factor, 0.0f),
                getAlpha()
        );
    }

    public float getRed() {
        return r;
    }

    public float getGreen() {
        return g;
    }

    public float getBlue() {
        return b;
    }

    public float getAlpha() {
        return a;
    }

    /**
     * Delegates to MathUtil.distanceSqr on the three color channels; alpha plays no part.
     */
    public double distance(float r, float g, float b) {
        return MathUtil.distanceSqr(this.r, this.g, this.b, r, g, b);
    }

    public int getRGBInt() {
        return this.argb;
    }

    public int getBGRAInt() {
        return this.abgr;
    }

}
