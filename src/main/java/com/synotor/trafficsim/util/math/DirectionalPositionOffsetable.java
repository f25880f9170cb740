/*
 * A block position that also carries a yaw and a fractional offset, from which it derives points
 * in world space. setOffset caches posOffset, the block coordinates plus the offset, and every
 * junction getter adds half a block on x and z to that cache. Because posOffset is only recomputed
 * inside setOffset, the offset must be changed through it: assigning the protected offset field
 * directly leaves posOffset stale. The distanceSqr methods measure from the block corner and
 * ignore the offset.
 */
package com.synotor.trafficsim.util.math;

import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;

public class DirectionalPositionOffsetable extends BlockPos {

    /**
     * Stored as given at construction and only read back through getYaw.
     */
    protected float rotation;
    protected Vector3d offset;
    private Vector3d posOffset;

    public DirectionalPositionOffsetable(int blockX, int blockY, int blockZ, float rotation, double offsetX, double offsetY, double offsetZ)
    {
        this(blockX, blockY, blockZ, rotation, new Vector3d(offsetX, offsetY, offsetZ));
    }

    public DirectionalPositionOffsetable(int blockX, int blockY, int blockZ, float rotation, Vector3d offset)
    {
        super(blockX, blockY, blockZ);
        this.rotation = rotation;
        // Goes through setOffset so that posOffset is filled; the super call has to come first
        // because setOffset reads the block coordinates.
        setOffset(offset);
    }

    public Vector3d getOffset()
    {
        return offset;
    }

    public void setOffset(Vector3d offset)
    {
        this.offset = offset;
        // Example: block (10, 64, -3) with offset (0.25, 0, 0.5) caches posOffset (10.25, 64,
        // -2.5).
        this.posOffset = new Vector3d(getBlockX() + offset.x, getBlockY() + offset.y, getBlockZ() + offset.z);
    }

    public BlockPos getBlockPos()
    {
        // Returns this same instance rather than a copy, so the yaw and the offset stay attached
        // to the result.
        return this;
    }

    public Vector3d getJunction()
    {
        // Centres the cached point on x and z only; continuing the example above, posOffset
        // (10.25, 64, -2.5) gives the junction (10.75, 64, -2.0).
        return new Vector3d(posOffset.x + 0.5, posOffset.y, posOffset.z + 0.5);
    }

    public Vector3d getPosOffset()
    {
        return posOffset;
    }

    /**
     * Each of these getters builds a new junction vector, so call getJunction once when all three
     * components are needed.
     */
    public double getJunctionX()
    {
        return getJunction().x;
    }

    public double getJunctionY()
    {
        return getJunction().y;
    }

    public double getJunctionZ()
    {
        return getJunction().z;
    }

    public double getOffsetX()
    {
        return offset.x;
    }

    public double getOffsetY()
    {
        return offset.y;
    }

    public double getOffsetZ()
    {
        return offset.z;
    }

    /**
     * Squared distance from the block corner, not from posOffset or the junction; for example,
     * block (0, 0, 0) to (3, 4, 0) gives 25.
     */
    public double distanceSqr(int x, int y, int z)
    {
        return Math.pow(x - this.getBlockX(), 2) + Math.pow(y - this.getBlockY(), 2) + Math.pow(z - this.getBlockZ(), 2);
    }

    public double distanceSqr(double x, double y, double z)
    {
        return Math.pow(x - this.getBlockX(), 2) + Math.pow(y - this.getBlockY(), 2) + Math.pow(z - this.getBlockZ(), 2);
    }

    public int getBlockX()
    {
        return this.getX();
    }

    public int getBlockY()
    {
        return this.getY();
    }

    public int getBlockZ()
    {
        return this.getZ();
    }

    public float getYaw()
    {
        return rotation;
    }

}
