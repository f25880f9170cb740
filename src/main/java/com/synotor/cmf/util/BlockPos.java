package com.synotor.cmf.util;

/**
 * The wrapper's block position; immutable, every offset is a new position. asLong and of(long)
 * pack it as the game does (26 bits x, 26 bits z, 12 bits y), so x and z must lie within
 * -33554432..33554431 and y within -2048..2047 to come back unchanged.
 */
public class BlockPos extends Vector3i {

    private static final int PACKED_X_LENGTH = 26;
    private static final int PACKED_Z_LENGTH = 26;
    private static final int PACKED_Y_LENGTH = 12;
    private static final long PACKED_X_MASK = (1L << PACKED_X_LENGTH) - 1L;
    private static final long PACKED_Y_MASK = (1L << PACKED_Y_LENGTH) - 1L;
    private static final long PACKED_Z_MASK = (1L << PACKED_Z_LENGTH) - 1L;
    private static final int Z_OFFSET = PACKED_Y_LENGTH;
    private static final int X_OFFSET = PACKED_Y_LENGTH + PACKED_Z_LENGTH;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vector3i vec) {
        this(vec.getX(), vec.getY(), vec.getZ());
    }

    /**
     * The block that contains the point: every coordinate is floored, so (-0.5, 1.9, 2.0) gives
     * (-1, 1, 2).
     */
    public BlockPos(Vector3d vec) {
        this(MathHelper.floor(vec.x), MathHelper.floor(vec.y), MathHelper.floor(vec.z));
    }

    /** External constructor */
    public BlockPos(net.minecraft.core.BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public static BlockPos of(long packedPos) {
        int x = (int) (packedPos << 64 - X_OFFSET - PACKED_X_LENGTH >> 64 - PACKED_X_LENGTH);
        int y = (int) (packedPos << 64 - PACKED_Y_LENGTH >> 64 - PACKED_Y_LENGTH);
        int z = (int) (packedPos << 64 - Z_OFFSET - PACKED_Z_LENGTH >> 64 - PACKED_Z_LENGTH);
        return new BlockPos(x, y, z);
    }

    public long asLong() {
        long packed = 0L;
        packed |= ((long) getX() & PACKED_X_MASK) << X_OFFSET;
        packed |= ((long) getY() & PACKED_Y_MASK);
        packed |= ((long) getZ() & PACKED_Z_MASK) << Z_OFFSET;
        return packed;
    }

    public BlockPos add(int x, int y, int z) {
        return new BlockPos(getX() + x, getY() + y, getZ() + z);
    }

    public BlockPos above() {
        return add(0, 1, 0);
    }

    /**
     * The neighbour on that side: (0, 64, 0) relative NORTH gives (0, 64, -1).
     */
    public BlockPos relative(WrapperDirection direction) {
        return add(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    /**
     * Squared distance between the two lower corners.
     */
    public double distSqr(BlockPos pos) {
        return distSqr(pos.getX(), pos.getY(), pos.getZ(), false);
    }

    /**
     * Squared distance from this block to the point. With useCenter the block's centre (x + 0.5,
     * y + 0.5, z + 0.5) is measured, otherwise its lower corner.
     */
    public double distSqr(double x, double y, double z, boolean useCenter) {
        double offset = useCenter ? 0.5D : 0.0D;
        double dx = getX() + offset - x;
        double dy = getY() + offset - y;
        double dz = getZ() + offset - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * A new game position on every call.
     */
    public net.minecraft.core.BlockPos self() {
        return new net.minecraft.core.BlockPos(getX(), getY(), getZ());
    }
}
