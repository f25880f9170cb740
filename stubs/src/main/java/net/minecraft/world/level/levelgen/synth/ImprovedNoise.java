// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.synth.ImprovedNoise): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/** Ken Perlin's improved noise with a permutation shuffled by the given random, as the game builds it. */
public final class ImprovedNoise {
    private static final int[][] GRADIENT = {{1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1}, {1, 0, -1}, {-1, 0, -1},
            {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}, {1, 1, 0}, {0, -1, 1}, {-1, 1, 0}, {0, -1, -1}};

    private final byte[] p;
    public final double xo;
    public final double yo;
    public final double zo;

    public ImprovedNoise(RandomSource random) {
        this.xo = random.nextDouble() * 256.0D;
        this.yo = random.nextDouble() * 256.0D;
        this.zo = random.nextDouble() * 256.0D;
        this.p = new byte[256];
        for (int i = 0; i < 256; ++i) p[i] = (byte) i;
        for (int i = 0; i < 256; ++i) {
            int j = random.nextInt(256 - i);
            byte b = p[i];
            p[i] = p[i + j];
            p[i + j] = b;
        }
    }

    public double noise(double x, double y, double z) {
        double d0 = x + xo;
        double d1 = y + yo;
        double d2 = z + zo;
        int i = Mth.m_14107_(d0);
        int j = Mth.m_14107_(d1);
        int k = Mth.m_14107_(d2);
        double d3 = d0 - i;
        double d4 = d1 - j;
        double d5 = d2 - k;
        // The y fraction goes in twice, as in the game's noise(x, y, z) with a y-scale of zero;
        // this stub has no overload that takes a y-scale and y-limit.
        return sampleAndLerp(i, j, k, d3, d4, d5, d4);
    }

    private static double gradDot(int hash, double x, double y, double z) {
        int[] g = GRADIENT[hash & 15];
        return g[0] * x + g[1] * y + g[2] * z;
    }

    private int p(int i) {
        return p[i & 255] & 255;
    }

    private double sampleAndLerp(int gx, int gy, int gz, double dx, double wdy, double dz, double dy) {
        int i = p(gx);
        int j = p(gx + 1);
        int k = p(i + gy);
        int l = p(i + gy + 1);
        int i1 = p(j + gy);
        int j1 = p(j + gy + 1);
        double d0 = gradDot(p(k + gz), dx, wdy, dz);
        double d1 = gradDot(p(i1 + gz), dx - 1.0D, wdy, dz);
        double d2 = gradDot(p(l + gz), dx, wdy - 1.0D, dz);
        double d3 = gradDot(p(j1 + gz), dx - 1.0D, wdy - 1.0D, dz);
        double d4 = gradDot(p(k + gz + 1), dx, wdy, dz - 1.0D);
        double d5 = gradDot(p(i1 + gz + 1), dx - 1.0D, wdy, dz - 1.0D);
        double d6 = gradDot(p(l + gz + 1), dx, wdy - 1.0D, dz - 1.0D);
        double d7 = gradDot(p(j1 + gz + 1), dx - 1.0D, wdy - 1.0D, dz - 1.0D);
        double d8 = Mth.smoothstep(dx);
        double d9 = Mth.smoothstep(dy);
        double d10 = Mth.smoothstep(dz);
        return Mth.lerp3(d8, d9, d10, d0, d1, d2, d3, d4, d5, d6, d7);
    }
}
