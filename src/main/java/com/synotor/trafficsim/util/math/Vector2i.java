/*
 * Holds an immutable integer point on the X/Z plane whose equality and hash both rest on x and z.
 */
package com.synotor.trafficsim.util.math;

/**
 * An integer point on the X/Z plane.
 */
public class Vector2i {

    private final int x;
    private final int z;

    public Vector2i(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Vector2i other)) return false;
        return x == other.x && z == other.z;
    }

    @Override
    public int hashCode() {
        // Equal points give equal hashes, but distinct points can collide: (0, 31) and (1, 0) both
        // give 31.
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + z + ")";
    }
}
