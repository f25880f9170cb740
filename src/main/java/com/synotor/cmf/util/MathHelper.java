package com.synotor.cmf.util;

/**
 * Number helpers that behave as the game's Mth does.
 */
public final class MathHelper {

    private MathHelper() {}

    /**
     * Rounds towards negative infinity: -0.5 gives -1, 2.9 gives 2.
     */
    public static int floor(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    /**
     * An angle in degrees brought into -180 (inclusive) .. 180 (exclusive): 190 gives -170, -540
     * gives -180.
     */
    public static double wrapDegrees(double degrees) {
        double d = degrees % 360.0D;
        if (d >= 180.0D) {
            d -= 360.0D;
        }
        if (d < -180.0D) {
            d += 360.0D;
        }
        return d;
    }

    public static float wrapDegrees(float degrees) {
        return (float) wrapDegrees((double) degrees);
    }

    /**
     * The short signed turn from one angle to the other: from 170 to -170 is 20, from -170 to 170
     * is -20.
     */
    public static float degreesDifference(float from, float to) {
        return wrapDegrees(to - from);
    }
}
