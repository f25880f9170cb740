// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.Vec3): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;

/** Immutable double vector. */
public class Vec3 {
    /**
     * Unlike the game's Vec3, this class implements no Position interface, so it cannot be handed
     * to code that asks for a Position.
     */
    public static final Vec3 ZERO = new Vec3(0.0D, 0.0D, 0.0D);

    /** x */
    public final double f_82479_;
    /** y */
    public final double f_82480_;
    /** z */
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public Vec3 add(double x, double y, double z) {
        return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
    }

    public Vec3 add(Vec3 v) {
        return add(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public Vec3 scale(double f) {
        return new Vec3(f_82479_ * f, f_82480_ * f, f_82481_ * f);
    }

    public double distanceToSqr(Vec3 v) {
        return distanceToSqr(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = x - f_82479_;
        double dy = y - f_82480_;
        double dz = z - f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public double get(Direction.Axis axis) {
        return axis.choose(f_82479_, f_82480_, f_82481_);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vec3)) return false;
        Vec3 v = (Vec3) o;
        return Double.compare(v.f_82479_, f_82479_) == 0 && Double.compare(v.f_82480_, f_82480_) == 0 && Double.compare(v.f_82481_, f_82481_) == 0;
    }

    @Override
    public int hashCode() {
        long j = Double.doubleToLongBits(f_82479_);
        int i = (int) (j ^ j >>> 32);
        j = Double.doubleToLongBits(f_82480_);
        i = 31 * i + (int) (j ^ j >>> 32);
        j = Double.doubleToLongBits(f_82481_);
        return 31 * i + (int) (j ^ j >>> 32);
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
