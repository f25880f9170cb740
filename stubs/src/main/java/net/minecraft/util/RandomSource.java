// Stand-in for Minecraft 1.20.1 (net.minecraft.util.RandomSource): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.util;

import java.util.Random;

/**
 * Random numbers. create(seed) is the game's legacy generator, which is the same 48-bit linear congruential
 * generator as java.util.Random (same nextInt/nextLong/nextDouble sequences).
 */
public interface RandomSource {
    /** create(long) */
    static RandomSource m_216335_(long seed) {
        return new Legacy(seed);
    }

    static RandomSource create() {
        return new Legacy(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        return m_216335_(seed);
    }

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    /** forkPositional: a factory of generators seeded from positions or names. */
    PositionalFactory forkPositional();

    interface PositionalFactory {
        RandomSource fromHashOf(String name);

        RandomSource at(int x, int y, int z);
    }

    final class Legacy implements RandomSource {
        private final Random random;

        public Legacy(long seed) {
            this.random = new Random(seed);
        }

        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }

        @Override
        public PositionalFactory forkPositional() {
            long seed = nextLong();
            return new PositionalFactory() {
                @Override
                public RandomSource fromHashOf(String name) {
                    return new Legacy((long) name.hashCode() ^ seed);
                }

                @Override
                public RandomSource at(int x, int y, int z) {
                    long l = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
                    l = l * l * 42317861L + l * 11L;
                    return new Legacy((l >> 16) ^ seed);
                }
            };
        }
    }
}
