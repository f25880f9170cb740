/*
 * Holds the settings passed to a WrapperBlock through with(). Material and name are fixed at
 * construction, while destroy time, explosion resistance, occlusion, collision and the light
 * function stay public and mutable. The no-argument constructor yields a null material and name,
 * zero values and false flags.
 */
package com.synotor.cmf.block;

import java.util.function.Function;

public class WrapperBlockProperties {
    public static enum WrapperMaterial {
        METAL_NON_SOLID,
        METAL
    }

    public final WrapperMaterial material;
    public final String name;
    public float destroyTime;
    public float explosionResistance;
    public boolean occlusion;
    public boolean collision;
    public Function<WrapperBlockState, Integer> lightLevelFunction;

    public WrapperBlockProperties (WrapperMaterial material,
                                   String name,
                                    float destroyTime,
                                    float explosionResistance,
                                    boolean occlusion,
                                    boolean collision) {

        this.material = material;
        this.name = name;
        this.destroyTime = destroyTime;
        this.explosionResistance = explosionResistance;
        this.occlusion = occlusion;
        this.collision = collision;
    }

    public WrapperBlockProperties() {
        this(null, null, 0.0F, 0.0F, false, false);
    }

    /**
     * Stores the function, which is null until this is called, and returns this so it can chain
     * after a constructor.
     */
    public WrapperBlockProperties lightLevel(Function<WrapperBlockState, Integer> lightLevelFunction) {
        this.lightLevelFunction = lightLevelFunction;
        return this;
    }
}
