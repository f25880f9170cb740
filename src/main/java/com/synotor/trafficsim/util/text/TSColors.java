/*
 * A shared palette of named Color4f constants, each built from four float components between 0 and
 * 1, with the last one fixed at 1f.
 */
package com.synotor.trafficsim.util.text;

import com.synotor.cmf.util.Color4f;

public class TSColors {

    /**
     * BLACK and WHITE use mid-range components rather than 0 and 1, so they are softer than the
     * pure extremes.
     */
    public static final Color4f BLACK = new Color4f(0.2f, 0.2f, 0.2f, 1f);
    public static final Color4f WHITE = new Color4f(0.8980392f, 0.92156863f, 0.90588236f, 1f);
    public static final Color4f ORANGE = new Color4f(0.95686275f, 0.38431373f, 0f, 1f);
    public static final Color4f GOLD = new Color4f(0.83137256f, 0.6862745f, 0.21568628f, 1f);
    public static final Color4f BABY_BLUE = new Color4f(0.6784314f, 0.84705883f, 0.9019608f, 1f);
    public static final Color4f OCEAN_BLUE = new Color4f(0.2784314f, 0.46666667f, 0.5764706f, 1f);
    public static final Color4f CHRISTMAS_RED = new Color4f(0.77254903f, 0.25882354f, 0.27058825f, 1f);
    public static final Color4f EMERALD_GREEN = new Color4f(0.49019608f, 0.7529412f, 0.4745098f, 1f);
    public static final Color4f DARK_GREEN = new Color4f(0f, 0.5019608f, 0f, 1f);
    public static final Color4f SOFT_YELLOW = new Color4f(1f, 0.9490196f, 0.5803922f, 1f);
    public static final Color4f DARK_YELLOW = new Color4f(0.7294118f, 0.5568628f, 0.13725491f, 1f);
    public static final Color4f BRIGHT_YELLOW = new Color4f(1f, 0.92941177f, 0.16078432f, 1f);
    public static final Color4f PURPLE = new Color4f(0.31764707f, 0.11372549f, 0.4f, 1f);
}
