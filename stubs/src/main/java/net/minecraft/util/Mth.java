// Stand-in for Minecraft 1.20.1 (net.minecraft.util.Mth): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.util;

import java.util.UUID;

/** Game maths helpers (same results as the game's). */
public class Mth {
    public static final float PI = (float) Math.PI;

    /** clamp(float, float, float) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(int, int, int) */
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** floor(double) */
    public static int m_14107_(double value) {
        int i = (int) value;
        return value < (double) i ? i - 1 : i;
    }

    public static long lfloor(double value) {
        long i = (long) value;
        return value < (double) i ? i - 1L : i;
    }

    /** ceil(float) */
    public static int m_14167_(float value) {
        int i = (int) value;
        return value > (float) i ? i + 1 : i;
    }

    /** wrapDegrees(float): into [-180, 180) */
    public static float m_14177_(float value) {
        float f = value % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** degreesDifference(float a, float b) = wrapDegrees(b - a) */
    public static float m_14118_(float a, float b) {
        return m_14177_(b - a);
    }

    /**
     * The game reads sine and cosine from a precomputed lookup table, so its values are
     * approximate. This stub and cos below call Math directly, so results can differ slightly from
     * the game's.
     */
    public static float sin(float f) {
        return (float) Math.sin(f);
    }

    public static float cos(float f) {
        return (float) Math.cos(f);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static double lerp2(double dx, double dy, double a, double b, double c, double d) {
        return lerp(dy, lerp(dx, a, b), lerp(dx, c, d));
    }

    public static double lerp3(double dx, double dy, double dz, double a, double b, double c, double d, double e, double f, double g, double h) {
        return lerp(dz, lerp2(dx, dy, a, b, c, d), lerp2(dx, dy, e, f, g, h));
    }

    public static double smoothstep(double d) {
        return d * d * d * (d * (d * 6.0D - 15.0D) + 10.0D);
    }

    public static UUID createInsecureUUID(RandomSource random) {
        long i = random.nextLong() & -61441L | 16384L;
        long j = random.nextLong() & 4611686018427387903L | Long.MIN_VALUE;
        return new UUID(i, j);
    }
}
