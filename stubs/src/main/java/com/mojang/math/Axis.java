// Stand-in for Minecraft 1.20.1 (com.mojang.math.Axis); not the real game class.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    /** XN */
    Axis f_252495_ = (angle) -> new Quaternionf().rotationX(-angle);
    /** XP */
    Axis f_252529_ = (angle) -> new Quaternionf().rotationX(angle);
    /** YP */
    Axis f_252436_ = (angle) -> new Quaternionf().rotationY(angle);
    /** ZP */
    Axis f_252403_ = (angle) -> new Quaternionf().rotationZ(angle);

    /** of */
    static Axis m_253057_(Vector3f axis) {
        return (angle) -> new Quaternionf().rotationAxis(angle, axis);
    }

    /** rotation (radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return this.m_252961_(degrees * ((float) Math.PI / 180F));
    }
}
