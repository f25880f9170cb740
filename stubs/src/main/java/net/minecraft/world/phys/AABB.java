// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.AABB): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

/** Axis-aligned box; the constructor orders min and max. */
public class AABB {
    /** minX */
    public final double f_82288_;
    /** minY */
    public final double f_82289_;
    /** minZ */
    public final double f_82290_;
    /** maxX */
    public final double f_82291_;
    /** maxY */
    public final double f_82292_;
    /** maxZ */
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    /** intersects(double x6): strict overlap */
    public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return f_82288_ < x2 && f_82291_ > x1 && f_82289_ < y2 && f_82292_ > y1 && f_82290_ < z2 && f_82293_ > z1;
    }

    public boolean intersects(AABB o) {
        return m_82314_(o.f_82288_, o.f_82289_, o.f_82290_, o.f_82291_, o.f_82292_, o.f_82293_);
    }

    /** contains(x, y, z): min inclusive, max exclusive */
    public boolean m_82393_(double x, double y, double z) {
        return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_;
    }

    public boolean contains(Vec3 v) {
        return m_82393_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** minmax(AABB): the box around both */
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
                Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
    }

    /** getCenter() */
    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2.0D, (f_82289_ + f_82292_) / 2.0D, (f_82290_ + f_82293_) / 2.0D);
    }

    public double getXsize() { return f_82291_ - f_82288_; }
    public double getYsize() { return f_82292_ - f_82289_; }
    public double getZsize() { return f_82293_ - f_82290_; }

    public double getSize() {
        return (getXsize() + getYsize() + getZsize()) / 3.0D;
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    public AABB inflate(double d) {
        return inflate(d, d, d);
    }

    public AABB move(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** clip: where the segment from..to first enters the box (empty when it starts inside or misses). */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] best = {1.0D};
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        boolean hit = false;
        hit |= clipFace(best, dx, dy, dz, f_82288_, f_82289_, f_82292_, f_82290_, f_82293_, from.f_82479_, from.f_82480_, from.f_82481_, dx > 1.0E-7D);
        hit |= clipFace(best, dx, dy, dz, f_82291_, f_82289_, f_82292_, f_82290_, f_82293_, from.f_82479_, from.f_82480_, from.f_82481_, dx < -1.0E-7D);
        hit |= clipFace(best, dy, dz, dx, f_82289_, f_82290_, f_82293_, f_82288_, f_82291_, from.f_82480_, from.f_82481_, from.f_82479_, dy > 1.0E-7D);
        hit |= clipFace(best, dy, dz, dx, f_82292_, f_82290_, f_82293_, f_82288_, f_82291_, from.f_82480_, from.f_82481_, from.f_82479_, dy < -1.0E-7D);
        hit |= clipFace(best, dz, dx, dy, f_82290_, f_82288_, f_82291_, f_82289_, f_82292_, from.f_82481_, from.f_82479_, from.f_82480_, dz > 1.0E-7D);
        hit |= clipFace(best, dz, dx, dy, f_82293_, f_82288_, f_82291_, f_82289_, f_82292_, from.f_82481_, from.f_82479_, from.f_82480_, dz < -1.0E-7D);
        if (!hit) return Optional.empty();
        double t = best[0];
        return Optional.of(from.add(t * dx, t * dy, t * dz));
    }

    private static boolean clipFace(double[] best, double da, double db, double dc, double plane, double minB, double maxB,
            double minC, double maxC, double a, double b, double c, boolean facing) {
        if (!facing) return false;
        double t = (plane - a) / da;
        double pb = b + t * db;
        double pc = c + t * dc;
        if (0.0D < t && t < best[0] && minB - 1.0E-7D < pb && pb < maxB + 1.0E-7D && minC - 1.0E-7D < pc && pc < maxC + 1.0E-7D) {
            best[0] = t;
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AABB)) return false;
        AABB b = (AABB) o;
        return Double.compare(b.f_82288_, f_82288_) == 0 && Double.compare(b.f_82289_, f_82289_) == 0 && Double.compare(b.f_82290_, f_82290_) == 0
                && Double.compare(b.f_82291_, f_82291_) == 0 && Double.compare(b.f_82292_, f_82292_) == 0 && Double.compare(b.f_82293_, f_82293_) == 0;
    }

    @Override
    public int hashCode() {
        // Hash values here differ from the game's AABB. Objects.hash starts its fold at 1, while
        // the game starts it at the first coordinate's own hash. So every value here is the game's
        // value plus 31^6 = 887,503,681, wrapping in int. Equal boxes still get equal hashes.
        return java.util.Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
