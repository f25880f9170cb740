// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.synth.PerlinNoise): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.levelgen.synth;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/** Octaves of improved noise, seeded per octave from the random source as the game does ("octave_<n>"). */
public class PerlinNoise {
    private final ImprovedNoise[] noiseLevels;
    private final List<Double> amplitudes;
    private final double lowestFreqValueFactor;
    private final double lowestFreqInputFactor;

    private PerlinNoise(RandomSource random, int firstOctave, List<Double> amplitudes) {
        this.amplitudes = amplitudes;
        int i = amplitudes.size();
        int j = -firstOctave;
        this.noiseLevels = new ImprovedNoise[i];
        // Only the game's positional seeding is modelled, the one its create(RandomSource,
        // IntStream) uses; the game's legacy seeding of octaves from one shared random is not
        // here.
        RandomSource.PositionalFactory factory = random.forkPositional();
        for (int k = 0; k < i; ++k) {
            if (amplitudes.get(k) != 0.0D) {
                int l = firstOctave + k;
                noiseLevels[k] = new ImprovedNoise(factory.fromHashOf("octave_" + l));
            }
        }
        this.lowestFreqInputFactor = Math.pow(2.0D, -j);
        this.lowestFreqValueFactor = Math.pow(2.0D, i - 1) / (Math.pow(2.0D, i) - 1.0D);
    }

    /** create(RandomSource, IntStream octaves) */
    public static PerlinNoise m_230539_(RandomSource random, IntStream octaves) {
        TreeSet<Integer> set = octaves.boxed().collect(Collectors.toCollection(TreeSet::new));
        if (set.isEmpty()) throw new IllegalArgumentException("No octaves given");
        int i = -set.first();
        int j = set.last();
        int k = i + j + 1;
        if (k < 1) throw new IllegalArgumentException("The octaves span less than one");
        List<Double> amplitudes = new ArrayList<>();
        for (int n = 0; n < k; ++n) amplitudes.add(0.0D);
        for (int l : set) amplitudes.set(l + i, 1.0D);
        return new PerlinNoise(random, -i, amplitudes);
    }

    /** getValue(x, y, z) */
    public double m_75408_(double x, double y, double z) {
        double d0 = 0.0D;
        double d1 = lowestFreqInputFactor;
        double d2 = lowestFreqValueFactor;
        for (int i = 0; i < noiseLevels.length; ++i) {
            ImprovedNoise n = noiseLevels[i];
            if (n != null) {
                double d3 = n.noise(wrap(x * d1), wrap(y * d1), wrap(z * d1));
                d0 += amplitudes.get(i) * d3 * d2;
            }
            d1 *= 2.0D;
            d2 /= 2.0D;
        }
        return d0;
    }

    public static double wrap(double d) {
        return d - (double) Mth.lfloor(d / 3.3554432E7D + 0.5D) * 3.3554432E7D;
    }
}
