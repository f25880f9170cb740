package com.synotor.trafficsim.util.text;

import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.Color;

/** Wrapper class for colors with floats instead of integers.<br> Example: 0.0F - 1.0F instead of 0 - 255.
 * Also includes a few tools to convert colors between formats.<br>
 * There are three color codes available for each color: rgb-hex, argb-int and abgr-int.
 * They can be directly accessed with their getters: {@link Color4f#getRGBInt() #getRGBInt()}, {@link Color4f#getBGRAInt() #getBGRAInt()}.
 **/
public class Color4f
{
    /** Converts three float values to a color code. **/
    public static String rgbToHex(float r, float g, float b) {
        // Clamped first, then truncated: 0.5 gives 127.5, then 127, then "7f". Output is always
        // lowercase "#rrggbb".
        int ri = (int) MathUtil.clamp(r * 255, 0, 255);
        int gi = (int) MathUtil.clamp(g * 255, 0, 255);
        int bi = (int) MathUtil.clamp(b * 255, 0, 255);
        return String.format("#%02x%02x%02x", ri, gi, bi);
    }

    /** Decodes a tri-number hex string into an array with 3 float values ranging from 0 to 1. **/
    public static float[] hexToRgb(String hex) {
        // Color.decode goes through Integer.decode, so "#ff8000" and "0xff8000" both parse;
        // malformed text throws NumberFormatException.
        Color color = Color.decode(hex);
        return new float[]{color.getRed() / 255F, color.getGreen() / 255F, color.getBlue() / 255F};
    }

    /** Converts a RGB float array into a HSV float array. Hue, saturation and value are within 0.0 and 1.0. **/
    public static float[] rgbToHsv(float r, float g, float b) {
        //Remove out of range values
        r = MathUtil.clamp(r, 0.0f, 1.0f);
        g = MathUtil.clamp(g, 0.0f, 1.0f);
        b = MathUtil.clamp(b, 0.0f, 1.0f);
        //Get the maximum and minimum
        float vmax = Math.max(r, Math.max(g, b));
        float vmin = Math.min(r, Math.min(g, b));
        //Get the difference the max and min
        float diff = vmax - vmin;
        float h = -1, s;
        // Gray, including black, returns early. This keeps both the hue division by diff and s =
        // diff / vmax from dividing by zero.
        if (vmax == vmin)
            return new float[]{0.0f, 0.0f, vmax};
        if (vmax == r) //if max is red then hue falls within 300 to 60 degrees
            h = ((g - b) / diff) + (g < b ? 6.0f : 0.0f);
        else if (vmax == g) //if max is green then hue falls within 60 to 180 degrees
            h = ((b - r) / diff) + 2.0f;
        else //if max is blue then hue falls within 180 to 300 degrees
            h = ((r - g) / diff) + 4.0f;
        s = diff / vmax;
        float v = vmax;
        // Hue is computed in sixths from 0 to 6; adding 6 when g < b wraps negative values.
        // Example r=1, g=0, b=0.5: diff = 1, h = -0.5 + 6 = 5.5, and dividing by 6 gives about
        // 0.917.
        h /= 6.0f;
        return new float[]{h, s, v};
    }

    /** Converts an HSV float array into a RGB float array. Hue, saturation and value are within 0.0 and 1.0. **/
    public static float[] hsvToRgb(float h, float s, float v) {
        //Check if the values aren't out of range
        h = MathUtil.clamp(h, 0.0f, 1.0f);
        s = MathUtil.clamp(s, 0.0f, 1.0f);
        v = MathUtil.clamp(v, 0.0f, 1.0f);
        float r, g, b;
        if (s == 0)  //Simple case for gray - R = G = B = value
            r = g = b = v;
        else {  //Hue falls within 6 zones starting with red
            float C = v * s; //Chroma of color
            // h*6 gives the position in six sectors. Example h = 0.25: 1.5 % 2 - 1 = 0.5, so X = C
            // * 0.5.
            float X = C * (1 - Math.abs((h / (1f / 6f)) % 2 - 1));

            float m = v - C;

            // Bounds are inclusive; h = 1 reaches the last branch, where X is 0, giving pure red.
            if (h <= 1f / 6f) { //red to yellow
                r = C;
                g = X;
                b = 0;
            } else if (h <= 2f / 6f) { //yellow to green
                r = X;
                g = C;
                b = 0;
            } else if(h <= 3f / 6f) { //green to cyan
                r = 0;
                g = C;
                b = X;
            } else if (h <= 4f / 6f) { //cyan to blue
                r = 0;
                g = X;
                b = C;
            } else if (h <= 5f / 6f) { //blue to purple
                r = X;
                g = 0;
                b = C;
            } else { //purple to red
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

    /** Creates a color with optional alpha flag.
     * @param rgb The rgb code.
     * @param withAlpha If the rgb code includes an alpha value.**/
    public static Color4f fromRGB(int rgb, boolean withAlpha) {
        float r, g, b, a;
        if (withAlpha) {
            // Only with withAlpha is the top byte read as alpha; otherwise it is ignored and alpha
            // is 1.
            r = Float.valueOf((rgb >> 16) & 0xff) / 255;
            g = Float.valueOf((rgb >> 8) & 0xff) / 255;
            b = Float.valueOf((rgb >> 0) & 0xff) / 255;
            a = Float.valueOf((rgb >> 24) & 0xff) / 255;
        } else {
            r = Float.valueOf((rgb >> 16) & 0xff) / 255;
            g = Float.valueOf((rgb >> 8) & 0xff) / 255;
            b = Float.valueOf((rgb >> 0) & 0xff) / 255;
            a = 1;
        }
        return new Color4f(r, g, b, a);
    }

    /** Creates a color from its rgb code.
     * Is equal to {@link Color4f#fromRGB(int, boolean) fromRGB(rgb, false)}.*/
    public static Color4f fromRGB(int rgb) {
        return fromRGB(rgb, false);
    }
    
    /** Creates a color from its bgr code with defined alpha.
     * @param bgr The bgr code.
     * @param alpha The alpha value.**/
    public static Color4f fromBGR(int bgr, float alpha) {
        // The byte order is reversed from fromRGB: the lowest byte is red.
        float r = Float.valueOf((bgr >> 0) & 0xff) / 255;
        float g = Float.valueOf((bgr >> 8) & 0xff) / 255;
        float b = Float.valueOf((bgr >> 16) & 0xff) / 255;
        return new Color4f(r, g, b, alpha);
    }

    /** Creates a color from its bgr code. Value for alpha is always 1.
     * Is equal to {@link Color4f#fromBGR(int, float) fromBGR(bgr, 1F)}. **/
    public static Color4f fromBGR(int bgr) {
        return fromBGR(bgr, 1F);
    }

    /** Creates a random {@link Color4f} instance. Every rgb value is random, the alpha value is always 1.**/
    public static Color4f random() {
        return new Color4f(
                MathUtil.randomInt(255, 0) / 255F,
                MathUtil.randomInt(255, 0) / 255F,
                MathUtil.randomInt(255, 0) / 255F,
                1F
        );
    }

    private final float r, g, b ,a;
    private final int argb, abgr;

    /**
     * Channels are not clamped here, and the getters return them unchanged. In the packed codes,
     * each is truncated to a byte and wraps: 1.5 gives (int)382 & 0xff = 126.
     */
    public Color4f(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        //Calculates rgb and bgr color codes.
        this.argb = (((int)(a * 255) & 0xff) << 24) |
                    (((int)(r * 255) & 0xff) << 16) |
                    (((int)(g * 255) & 0xff) << 8) |
                    (((int)(b * 255) & 0xff) << 0);
        this.abgr = (((int)(a * 255) & 0xff) << 24) |
                    (((int)(b * 255) & 0xff) << 16) |
                    (((int)(g * 255) & 0xff) << 8) |
                    (((int)(r * 255) & 0xff) << 0);
    }

    /** Converts an {@link Color} to a {@link Color4f} instance. Same rgb ints are converted to their float equivalent.**/
    public Color4f(Color color) {
        this((float)color.getRed() / 255, (float)color.getGreen() / 255, (float)color.getBlue() / 255, (float)color.getAlpha() / 255);
    }

    /** Creates a copy of the color. {@link Color4f}s are non mutable, so copying a 
     * instance to edit it is a safe way to not cause problems. **/
    public Color4f copy() {
        return new Color4f(this.r, this.g, this.b, this.a);
    }

    /** Creates a pretty string **/
    public String toPrettyString(boolean withAlpha) {
        // Channels are truncated to 0 to 255, while alpha stays a float rounded to two places.
        return "R: " + (int)(r * 255F) + " G: " + (int)(g * 255F) + " B: " + (int)(b * 255F) + (withAlpha ? " A: " + MathUtil.round(a, 2) : "");
    }

    /** Merges two colors linearly. Progress has to be in between 0 and 1. A progress value of 0 returns self, while 1 returns the other color.**/
    public Color4f fadeTo(Color4f other, float progress) {
        progress = MathUtil.clamp(progress, 0, 1);
        // Example: progress 0.25 from red 0 to red 1 gives 0.25.
        return new Color4f(MathUtil.clamp(r + ((other.r - r) * progress), 0F, 1F), 
            MathUtil.clamp(g + ((other.g - g) * progress), 0F, 1F), 
            MathUtil.clamp(b + ((other.b - b) * progress), 0F, 1F),
            MathUtil.clamp(a + ((other.a - a) * progress), 0F, 1F)
        );
    }

    /** @return The red value. **/
    public float getRed() {
        return r;
    }

    /** @return The green value. **/
    public float getGreen() {
        return g;
    }

    /** @return The blue value. **/
    public float getBlue() {
        return b;
    }

    /** @return The alpha value. **/
    public float getAlpha() {
        return a;
    }

    /**
     * @return Distance between given colors and this one.
     * @param r The red value of the second color to compare.
     * @param g The green value of the second color to compare.
     * @param b The blue value of the second color to compare.
     */
    public double distance(float r, float g, float b) {
        return MathUtil.distance(this.r, this.g, this.b, r, g, b);
    }

    /** @return The complimentary color of this color. **/
    public Color4f compliment() {
        // Inverts each channel and keeps alpha.
        return new Color4f(1.0F - r, 1.0F - g, 1.0F - b, a);
    }

    /** The argb color code. **/
    public int getRGBInt() {
        return this.argb;
    }

    /** The abgr color code. **/
    public int getBGRAInt() {
        return this.abgr;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof Color4f))
            return false;
        if(obj == this)
            return true;
        Color4f other = (Color4f)obj;
        // Compares only the 8-bit codes, so 0.5 and 0.501 both pack to 127 and count as equal.
        return this.getRGBInt() == other.getRGBInt();
    }

    @Override
    public int hashCode() {
        return this.getRGBInt();
    }

    /** Modifies rgb values by a fixed number.<br>
     * This value will be added to all rgb values. Can also be negative to darken color.<br> The alpha value will stay the same.  
     * The new color is clamped between 0 and 1.**/
    public Color4f add(float n) {
        return new Color4f(MathUtil.clamp(r + n, 0F, 1F), 
                    MathUtil.clamp(g + n, 0F, 1F), 
                    MathUtil.clamp(b + n, 0F, 1F), 
                    a);
    }

    /** Returns the color with different alpha value. **/
    public Color4f withAlpha(float alpha) {
        return new Color4f(r, g, b, alpha);
    }

    /** Reduces the brightness of the color.
     * @deprecated Not very sophisticated. **/
    @Deprecated
    public Color4f darker(float faktor) {
        // Scales each channel by the factor with a floor of 0; alpha is unchanged.
        return new Color4f(Math.max(getRed() * faktor, 0F), Math.max(getGreen() * faktor, 0F), Math.max(getBlue() * faktor, 0F), getAlpha());
    }
}
