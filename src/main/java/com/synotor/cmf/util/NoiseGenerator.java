/*
 * Wraps a PerlinNoise source built once in the constructor and answers each getValue call by
 * sampling it at the given point.
 */
package com.synotor.cmf.util;

import java.util.stream.IntStream;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.PerlinNoise;

public class NoiseGenerator {

    private final PerlinNoise noiseGen; 

    public NoiseGenerator(Properties properties) {
        this.noiseGen = PerlinNoise.m_230539_(RandomSource.m_216335_(12345L), IntStream.of(-1, 1));
    }

    public double getValue(double x, double y, double z)
    {
        return noiseGen.m_75408_(x, y, z); 
    }

    public static class Properties 
    {
        /**
         * Shared instance; the private constructor keeps outside callers from creating others.
         */
        public static final Properties EMPTY = new Properties();

        private Properties()
        {
        }
    }
}
