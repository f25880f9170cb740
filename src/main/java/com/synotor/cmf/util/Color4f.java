/*
 * Holds an immutable RGBA color as floats, nominally 0 to 1, with static helpers converting
 * between floats, hex strings, HSV and packed ints. The constructor packs the channels once into
 * ARGB and ABGR ints, and equality and hashing compare only the ARGB int. Operations such as
 * withAlpha, add and compliment return a new instance.
 */
package com.synotor.cmf.util;

import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.Color;

public class Color4f {

    private final float r;
    private final float g;
    private final float b;
    private final float a;
    private final int argb;
    private final int abgr;

    /**
     * Scales each channel to 0..255, clamps it and truncates it: (1, 0.5, 0) becomes 255, 127, 0,
     * giving "#ff7f00".
     */
    public static String rgbToHex(float r, float g, float b) {
        int ri = (int) MathUtil.clamp(r * 255, 0F, 255F), gi = (int) MathUtil.clamp(g * 255, 0F, 255F), bi = (int) MathUtil.clamp(b * 255, 0F, 255F);
        return String.format("#%02x%02x%02x", ri, gi, bi);
    }

    public static float[] hexToRgb(String hex) {
        // Color.decode accepts forms such as "#ff7f00" or "0xff7f00" and throws
        // NumberFormatException on text it cannot parse; no alpha is returned.
        Color color = Color.decode(hex);
        return new float[]{color.getRed() / 255F, color.getGreen() / 255F, color.getBlue() / 255F};
    }

    public static float[] rgbToHsv(float r, float g, float b) {
        r = MathUtil.clamp(r, 0F, 1F);
        g = MathUtil.clamp(g, 0F, 1F);
        b = MathUtil.clamp(b, 0F, 1F);

        float vmax = Math.max(r, Math.max(g, b));
        float vmin = Math.min(r, Math.min(g, b));
        float h = 0;
        float s = 0;
        float v = vmax;

        // This also catches black, so the division by vmax below never sees zero.
        if (vmax == vmin) {
            // If all components are equal, it's a grayscale color
            return new float[]{h, s, v};
        }

        float d = vmax - vmin;
        s = d / vmax;

        // Calculate Hue
        if (vmax == r) {
            // Adding 6 when g is below b keeps the hue non-negative: (1, 0, 0.5) gives -0.5 + 6 =
            // 5.5, then 5.5 / 6 ≈ 0.917.
            h = ((g - b) / d) + (g < b ? 6 : 0);
        } else if (vmax == g) {
            h = 2 + ((b - r) / d);
        } else {
            h = 4 + ((r - g) / d);
        }

        // Scales the 0..6 sector value to 0..1; (1, 0.5, 0) ends with h = 0.5 / 6 ≈ 0.083, s = 1,
        // v = 1.
        h = h / 6;

        return new float[]{h, s, v};
    }

    public static float[] hsvToRgb(float h, float s, float v) {
        h = MathUtil.clamp(h, 0F, 1F);
        s = MathUtil.clamp(s, 0F, 1F);
        v = MathUtil.clamp(v, 0F, 1F);

        float r = 0;
        float g = 0;
        float b = 0;

        if (s == 0) {
            // If saturation is 0, it's a grayscale color
            r = g = b = v;
        } else {
            float C = v * s;
            // For h ≈ 0.083, s = 1, v = 1: C = 1, h * 6 = 0.5, so X = 1 - |0.5 - 1| = 0.5 and the
            // first branch yields (1, 0.5, 0).
            float X = C * (1 - Math.abs((h / (1F / 6F)) % 2 - 1));
            float m = v - C;

            // Edges use <=, so a hue exactly on a boundary takes the earlier sector; h = 1 lands
            // in the last branch with X = 0, giving the same color as h = 0.
            if (h <= (1F / 6F)) {
                r = C;
                g = X;
                b = 0;
            } else if (h <= (1F / 3F)) {
                r = X;
                g = C;
                b = 0;
            } else if (h <= 0.5) {
                r = 0;
                g = C;
                b = X;
            } else if (h <= (2F / 3F)) {
                r = 0;
                g = X;
                b = C;
            } else if (h <= (5F / 6F)) {
                r = X;
                g = 0;
                b = C;
            } else {
                r = C;
                g = 0;
                b = X;
            }

            r += m;
            g += m;
            b += m;
        }

        return new float[]{r, g, b};
    }

    public static Color4f fromRGB(int rgb, boolean withAlpha) {
        float r, g, b, a;
        if (withAlpha) {
            // Masking after the shift drops sign extension, so a negative int such as 0x80FF0000
            // still gives alpha 128 / 255 and red 1.
            r = Float.valueOf((rgb >> 16) & 0xFF) / 255F;
            g = Float.valueOf((rgb >> 8) & 0xFF) / 255F;
            b = Float.valueOf((rgb >> 0) & 0xFF) / 255F;
            a = Float.valueOf((rgb >> 24) & 0xFF) / 255F;
        } else {
            r = Float.valueOf((rgb >> 16) & 0xFF) / 255F;
            g = Float.valueOf((rgb >> 8) & 0xFF) / 255F;
            b = Float.valueOf((rgb >> 0) & 0xFF) / 255F;
            a = 1F;
        }

        return new Color4f(r, g, b, a);
    }

    public static Color4f fromRGB(int rgb) {
        return fromRGB(rgb, false);
    }

    public static Color4f fromBGR(int bgr, float alpha) {
        // Reads red from the lowest byte and blue from bits 16 to 23, the reverse of fromRGB.
        float r = Float.valueOf((bgr >> 0) & 0xFF) / 255F;
        float g = Float.valueOf((bgr >> 8) & 0xFF) / 255F;
        float b = Float.valueOf((bgr >> 16) & 0xFF) / 255F;

        return new Color4f(r, g, b, alpha);
    }

    public static Color4f fromBGR(int bgr) {
        return fromBGR(bgr, 1F);
    }

    public static Color4f random() {
        return new Color4f(MathUtil.randomInt(255, 0) / 255F, MathUtil.randomInt(255, 0) / 255F, MathUtil.randomInt(255, 0) / 255F, 1F);
    }

    public Color4f(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        // Each channel is multiplied by 255, truncated and masked to a byte: (1, 0.5, 0, 1) packs
        // to 0xFFFF7F00, while a channel of 1.2 gives 306 and keeps only 50.
        this.argb = ((int)(a * 255.0F) & 0xFF) << 24 | ((int)(r * 255.0F) & 0xFF) << 16 | ((int)(g * 255.0F) & 0xFF) << 8 | ((int)(b * 255.0F) & 0xFF) << 0;
        this.abgr = ((int)(a * 255.0F) & 0xFF) << 24 | ((int)(b * 255.0F) & 0xFF) << 16 | ((int)(g * 255.0F) & 0xFF) << 8 | ((int)(r * 255.0F) & 0xFF) << 0;

    }

    public Color4f(Color color) {
        this(color.getRed() / 255F, color.getGreen() / 255F, color.getBlue() / 255F, color.getAlpha() / 255F);
    }

    public Color4f withAlpha(float alpha) {
        return new Color4f(r, g, b, alpha);
    }

    @Deprecated
    public Color4f darker(float factor) {
        // Scales the RGB channels by factor with a floor of 0 and keeps alpha; no upper bound is
        // applied.
        return new Color4f(Math.max(getRed() * factor, 0F), Math.max(getGreen() * factor, 0F), Math.max(getBlue() * factor, 0F), getAlpha());
    }

    public Color4f add(float n) {
        // Clamps each shifted channel to 0..1, so adding 0.2 to 0.9 yields 1; alpha is unchanged.
        return new Color4f(MathUtil.clamp(r + n, 0F, 1F), MathUtil.clamp(g + n, 0F, 1F), MathUtil.clamp(b + n, 0F, 1F), a);
    }

    public Color4f copy() {
        return new Color4f(r, g, b, a);
    }

    public String toPrettyString(boolean withAlpha) {
        return "R: " +  ((int) (r * 255)) + " G: " + ((int) (g * 255)) + " B: " + ((int) (b * 255)) + (withAlpha ? " A: " + MathUtil.round(a, 2) : "");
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

    public double distance(float r, float g, float b) {
        return MathUtil.distance(this.r, this.g, this.b, r, g, b);
    }

    public Color4f compliment() {
        // Inverts each color channel and keeps alpha: (1, 0.5, 0) becomes (0, 0.5, 1).
        return new Color4f(1F - r, 1F - g, 1F - b, a);
    }

    public int getRGBInt() {
        return argb;
    }

    public int getBGRAInt() {
        return abgr;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Color4f)) return false;
        if (obj == this) return true;
        Color4f other = (Color4f)obj;
        // Only the packed bytes are compared, so channels that truncate to the same byte match:
        // 0.5 and 0.501 both pack to 127.
        return getRGBInt() == other.getRGBInt();
    }

    @Override
    public int hashCode() {
        return getRGBInt();
    }

}
