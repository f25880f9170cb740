package com.synotor.cmf.util;

/**
 * A float point on the x/z plane (texture coordinates keep u in x and v in z).
 */
public class Vector2f {

    private float x;
    private float z;

    public Vector2f(float x, float z) {
        this.x = x;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }
}
