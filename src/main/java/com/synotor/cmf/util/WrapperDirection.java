package com.synotor.cmf.util;

import net.minecraft.core.Direction;

/**
 * The six directions in the game's order (DOWN, UP, NORTH, SOUTH, WEST, EAST), so ordinal()
 * matches the game's 3D data value. North is -z, east is +x.
 */
public enum WrapperDirection {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    /**
     * Horizontal directions by the game's 2D data value: yaw 0 looks south, 90 west, 180 north and
     * 270 east.
     */
    private static final WrapperDirection[] BY_2D_DATA = {SOUTH, WEST, NORTH, EAST};

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    WrapperDirection(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /**
     * Maps by name, the two enums having the same constants.
     */
    public static WrapperDirection of(Direction direction) {
        return WrapperDirection.valueOf(direction.name());
    }

    public Direction mc() {
        return Direction.valueOf(this.name());
    }

    /**
     * The horizontal direction a yaw in degrees looks at, rounded to the nearest quarter: 44 gives
     * SOUTH, 46 WEST, -90 EAST.
     */
    public static WrapperDirection fromYRot(float yRot) {
        return BY_2D_DATA[MathHelper.floor(yRot / 90.0D + 0.5D) & 3];
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }
}
