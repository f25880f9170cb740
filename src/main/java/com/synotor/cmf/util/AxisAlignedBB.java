/*
 * Wraps a game AABB so callers read bounds through plain getters and build boxes from the
 * project's Vector3d and Vector3i types. Every constructor fills the single wrapped box, and move,
 * expand and minmax return a new wrapper rather than changing this one, so bounds stay fixed after
 * construction; self hands the wrapped box back to game code.
 */
package com.synotor.cmf.util;

import java.util.Collection;

import net.minecraft.world.phys.AABB;

public class AxisAlignedBB {
	
	private AABB instance;

	/**
	 * Spans -1E12 to 1E12 on every axis, reaching any coordinate inside that range.
	 */
	public static final AxisAlignedBB LARGE_EXTENT_AABB = new AxisAlignedBB(-1E12D, -1E12D, -1E12D, 1E12D, 1E12D, 1E12D);

	/** External constructor */
	public AxisAlignedBB(AABB axisAlignedBB) { instance = axisAlignedBB; }
	/** Internal constructor */
	public AxisAlignedBB(AxisAlignedBB bb) {
		// Builds a fresh AABB from the other wrapper's six bounds rather than sharing its box.
		this(bb.getMinX(), bb.getMinY(), bb.getMinZ(), bb.getMaxX(), bb.getMaxY(), bb.getMaxZ());
	}
	/** Internal constructor */
	public AxisAlignedBB(Vector3i v1, Vector3i v2) {
		this(v1.getX(), v1.getY(), v1.getZ(), v2.getX(), v2.getY(), v2.getZ());
	}
	/** Internal constructor */
	public AxisAlignedBB(Vector3d v1, Vector3d v2) {
		this(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
	}
	/** Internal constructor */
	public AxisAlignedBB(double pX1, double pY1, double pZ1, double pX2, double pY2, double pZ2) {
		instance = new AABB(pX1, pY1, pZ1, pX2, pY2, pZ2);
	}

	public boolean intersects(AxisAlignedBB bb) {
		return instance.m_82314_(bb.getMinX(), bb.getMinY(), bb.getMinZ(), bb.getMaxX(), bb.getMaxY(), bb.getMaxZ());
	}

	/**
	 * Stops at the first box that intersects; an empty collection gives false.
	 */
	public boolean intersects(Collection<AxisAlignedBB> bbs) {
		for (AxisAlignedBB bb : bbs) {
			if (instance.m_82314_(bb.getMinX(), bb.getMinY(), bb.getMinZ(), bb.getMaxX(), bb.getMaxY(), bb.getMaxZ())) return true;
		}
		return false;
	}
	
	public AxisAlignedBB move(Vector3d v) {
		return move(v.x, v.y, v.z);
	}

	/**
	 * Adds the offset to both corners, so the size stays the same: a box from 0 to 1 moved by 2 in
	 * X spans 2 to 3.
	 */
	public AxisAlignedBB move(double pX, double pY, double pZ) {
        return new AxisAlignedBB(this.getMinX() + pX, this.getMinY() + pY, this.getMinZ() + pZ, this.getMaxX() + pX, this.getMaxY() + pY, this.getMaxZ() + pZ);
    }

	public boolean contains(double x, double y, double z) {
		return instance.m_82393_(x, y, z);
	}

	public double getMinX() {
		return instance.f_82288_;
	}

	public double getMinY() {
		return instance.f_82289_;
	}

	public double getMinZ() {
		return instance.f_82290_;
	}

	public double getMaxX() {
		return instance.f_82291_;
	}

	public double getMaxY() {
		return instance.f_82292_;
	}

	public double getMaxZ() {
		return instance.f_82293_;
	}

	/**
	 * Pushes each face out by the amount on its axis, so the extent grows by twice that amount: X
	 * from 0 to 1 with x = 1 becomes -1 to 2, width 3; negative amounts shrink the box.
	 */
	public AxisAlignedBB expand(double x, double y, double z) {
		double d0 = this.getMinX() - x;
		double d1 = this.getMinY() - y;
		double d2 = this.getMinZ() - z;
		double d3 = this.getMaxX() + x;
		double d4 = this.getMaxY() + y;
		double d5 = this.getMaxZ() + z;
		return new AxisAlignedBB(d0,d1,d2,d3,d4,d5);
	}

	public AxisAlignedBB minmax(AxisAlignedBB other) {
		return new AxisAlignedBB(instance.m_82367_(other.instance));
	}

	public Vector3d getCenter() {
		return new Vector3d(instance.m_82399_());
	}

	/**
	 * Centers X and Z but keeps the bottom Y: a box from (0,0,0) to (2,4,6) gives (1,0,3).
	 */
	public Vector3d getCenterLow() {
		return new Vector3d(this.getMinX() + getWidthX() / 2, this.getMinY(), this.getMinZ() + getWidthZ() / 2);
	}

	/**
	 * For extents of 2, 4 and 6 on the three axes this returns 6.
	 */
	public double getLongestEdge() {
		return Math.max(instance.f_82291_ - instance.f_82288_, Math.max(instance.f_82292_ - instance.f_82289_, instance.f_82293_ - instance.f_82290_));
	}

	public Vector3d getMinCorner() {
		return new Vector3d(getMinX(), getMinY(), getMinZ());
	}

	public Vector3d getMaxCorner() {
		return new Vector3d(getMaxX(), getMaxY(), getMaxZ());
	}

	public double getWidthX() {
		return instance.f_82291_ - instance.f_82288_;
	}

	public double getWidthZ() {
		return instance.f_82293_ - instance.f_82290_;
	}

	public double getHeight() {
		return instance.f_82292_ - instance.f_82289_;
	}

	public AABB self() {
		return instance;
	}
}
