package com.synotor.cmf.util;

/**
 * An integer position. Equal coordinates make equal vectors, also across subclasses (a BlockPos
 * equals the Vector3i with its coordinates), so both work as map keys.
 */
public class Vector3i {

    private int x;
    private int y;
    private int z;

    public Vector3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /**
     * For subclasses whose position is filled in after construction (a Node read from its saved
     * data).
     */
    protected void setX(int x) {
        this.x = x;
    }

    protected void setY(int y) {
        this.y = y;
    }

    protected void setZ(int z) {
        this.z = z;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Vector3i other)) return false;
        return x == other.getX() && y == other.getY() && z == other.getZ();
    }

    /**
     * The game's own hash for integer vectors: (y + z * 31) * 31 + x.
     */
    @Override
    public int hashCode() {
        return (getY() + getZ() * 31) * 31 + getX();
    }

    @Override
    public String toString() {
        return "(" + getX() + ", " + getY() + ", " + getZ() + ")";
    }
}
