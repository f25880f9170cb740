package com.synotor.cmf.util;

import net.minecraft.world.phys.Vec3;

/**
 * The wrapper's double vector. x, y and z are public and may be written directly, but every
 * arithmetic method leaves this vector as it was and returns a new one, so results are
 * re-assigned (v = v.add(w)).
 */
public class Vector3d {

    public double x;
    public double y;
    public double z;

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3d(Vector3d vec) {
        this(vec.x, vec.y, vec.z);
    }

    /**
     * The lower corner of the block or integer position, not its centre: (1, 2, 3) gives
     * (1.0, 2.0, 3.0).
     */
    public Vector3d(Vector3i vec) {
        this(vec.getX(), vec.getY(), vec.getZ());
    }

    /** External constructor */
    public Vector3d(Vec3 vec) {
        this(vec.f_82479_, vec.f_82480_, vec.f_82481_);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector3d add(Vector3d vec) {
        return add(vec.x, vec.y, vec.z);
    }

    public Vector3d add(double x, double y, double z) {
        return new Vector3d(this.x + x, this.y + y, this.z + z);
    }

    public Vector3d subtract(Vector3d vec) {
        return subtract(vec.x, vec.y, vec.z);
    }

    public Vector3d subtract(double x, double y, double z) {
        return new Vector3d(this.x - x, this.y - y, this.z - z);
    }

    public Vector3d multiply(double factor) {
        return multiply(factor, factor, factor);
    }

    public Vector3d multiply(double x, double y, double z) {
        return new Vector3d(this.x * x, this.y * y, this.z * z);
    }

    /**
     * A vector shorter than 1.0E-4 gives (0, 0, 0) instead of dividing by (almost) zero.
     */
    public Vector3d normalize() {
        double length = length();
        return length < 1.0E-4D ? new Vector3d(0, 0, 0) : new Vector3d(x / length, y / length, z / length);
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Right-handed: (1, 0, 0) x (0, 1, 0) gives (0, 0, 1).
     */
    public Vector3d cross(Vector3d vec) {
        return new Vector3d(y * vec.z - z * vec.y, z * vec.x - x * vec.z, x * vec.y - y * vec.x);
    }

    public double distanceTo(Vector3d vec) {
        return distanceTo(vec.x, vec.y, vec.z);
    }

    public double distanceTo(double x, double y, double z) {
        return Math.sqrt(distanceToSqr(x, y, z));
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Angles in radians, turning as the game's Vec3.xRot does: (0, 1, 0) by PI/2 gives (0, 0, -1).
     */
    public Vector3d rotateX(float angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vector3d(x, y * cos + z * sin, z * cos - y * sin);
    }

    /**
     * Angles in radians, turning as the game's Vec3.yRot does: (1, 0, 0) by PI/2 gives (0, 0, -1),
     * and (0, 0, -1) by -yaw points back against a yaw of that many degrees.
     */
    public Vector3d rotateY(float angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vector3d(x * cos + z * sin, y, z * cos - x * sin);
    }

    /**
     * Angles in radians, turning as the game's Vec3.zRot does: (1, 0, 0) by PI/2 gives (0, -1, 0).
     */
    public Vector3d rotateZ(float angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vector3d(x * cos + y * sin, y * cos - x * sin, z);
    }

    /**
     * Rotates about the point (originX, originY, originZ) by degrees. A positive angle turns the
     * other way than rotateX: rotateXOrigin(0, 0, 0, pitch) equals rotateX(-toRadians(pitch)).
     */
    public Vector3d rotateXOrigin(double originX, double originY, double originZ, float degrees) {
        return subtract(originX, originY, originZ).rotateX((float) -Math.toRadians(degrees)).add(originX, originY, originZ);
    }

    /**
     * Rotates about the point by degrees in the sense that raises a yaw by the same degrees: a
     * point on the right of the origin, turned by 90, ends up in front of it.
     */
    public Vector3d rotateYOrigin(double originX, double originY, double originZ, float degrees) {
        return subtract(originX, originY, originZ).rotateY((float) -Math.toRadians(degrees)).add(originX, originY, originZ);
    }

    /**
     * Rotates about the point by degrees, the other way than rotateZ: (1, 0, 0) about the origin
     * by 90 gives (0, 1, 0).
     */
    public Vector3d rotateZOrigin(double originX, double originY, double originZ, float degrees) {
        return subtract(originX, originY, originZ).rotateZ((float) -Math.toRadians(degrees)).add(originX, originY, originZ);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Vector3d other)) return false;
        return Double.compare(other.x, x) == 0 && Double.compare(other.y, y) == 0 && Double.compare(other.z, z) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(x);
        int result = (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(y);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(z);
        return 31 * result + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
