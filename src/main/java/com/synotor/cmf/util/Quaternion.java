/*
 * Wraps a JOML Quaternionf so rotations built from degrees can be copied, combined in place and
 * applied to double-precision vectors, which are narrowed to float for the rotation and widened
 * back afterwards.
 */
package com.synotor.cmf.util;

import com.mojang.math.Axis;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Quaternion {

    // from axis x/y/z
    public static Quaternion ofXP(float degrees) {
        return new Quaternion(Axis.f_252529_.m_252977_(degrees));
    }

    public static Quaternion ofYP(float degrees) {
        return new Quaternion(Axis.f_252436_.m_252977_(degrees));
    }

    public static Quaternion ofZP(float degrees) {
        return new Quaternion(Axis.f_252403_.m_252977_(degrees));
    }

    private final Quaternionf instance;

    private Quaternion(Quaternionf instance) {
        this.instance = instance;
    }

    public Quaternion copy() {
        // Wraps a fresh Quaternionf, so a later mul on the copy leaves this quaternion unchanged.
        return new Quaternion(new Quaternionf(instance));
    }

    public void mul(Quaternion other) {
        // Mutates this quaternion in place, multiplying it on the right by other.
        instance.mul(other.instance);
    }

    public Vector3d transformVector(Vector3d vec) {
        // Narrowing each double component to float loses precision before the rotation.
        Vector3f vec3f = new Vector3f((float) vec.x, (float) vec.y, (float) vec.z);
        vec3f.rotate(instance);
        return new Vector3d(vec3f.x(), vec3f.y(), vec3f.z());
    }

    public float r() {
        // r is the scalar w part, while i, j and k return the x, y and z parts.
        return instance.w();
    }

    public float i() {
        return instance.x();
    }

    public float j() {
        return instance.y();
    }

    public float k() {
        return instance.z();
    }

}
