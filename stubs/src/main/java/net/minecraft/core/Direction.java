// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Direction): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.core;

import java.util.Locale;

import net.minecraft.util.Mth;

/** The six block faces, with the game's indices and steps. */
public enum Direction {
    DOWN(1, "down", AxisDirection.NEGATIVE, Axis.Y, new Vec3i(0, -1, 0)),
    UP(0, "up", AxisDirection.POSITIVE, Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(3, "north", AxisDirection.NEGATIVE, Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(2, "south", AxisDirection.POSITIVE, Axis.Z, new Vec3i(0, 0, 1)),
    WEST(5, "west", AxisDirection.NEGATIVE, Axis.X, new Vec3i(-1, 0, 0)),
    EAST(4, "east", AxisDirection.POSITIVE, Axis.X, new Vec3i(1, 0, 0));

    private static final Direction[] BY_3D = {DOWN, UP, NORTH, SOUTH, WEST, EAST};
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int oppositeIndex;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int oppositeIndex, String name, AxisDirection axisDirection, Axis axis, Vec3i normal) {
        this.oppositeIndex = oppositeIndex;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = normal;
    }

    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public String getName() { return name; }

    public Direction getOpposite() {
        return BY_3D[oppositeIndex];
    }

    public static Direction from2DDataValue(int i) {
        return BY_2D[Math.abs(i % BY_2D.length)];
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue(Mth.m_14107_(yRot / 90.0D + 0.5D) & 3);
    }

    public static Direction byName(String name) {
        if (name == null) return null;
        for (Direction d : values()) {
            if (d.name.equals(name.toLowerCase(Locale.ROOT))) return d;
        }
        return null;
    }

    public static Direction get(AxisDirection axisDirection, Axis axis) {
        for (Direction d : values()) {
            if (d.axisDirection == axisDirection && d.axis == axis) return d;
        }
        throw new IllegalArgumentException("No direction is " + axisDirection + " along " + axis);
    }

    /** The directions in the order the player looks at them (nearest first). */
    public static Direction[] orderedByNearest(float yRotDegrees, float xRotDegrees) {
        // The game's method takes an entity and reads its view rotation; this stub takes the two
        // angles in degrees instead.
        float f = xRotDegrees * ((float) Math.PI / 180F);
        float f1 = -yRotDegrees * ((float) Math.PI / 180F);
        // Math.sin and Math.cos are exact here, while the game's Mth.sin and Mth.cos read a lookup
        // table, so when two axes weigh almost the same the order may differ.
        float f2 = (float) Math.sin(f);
        float f3 = (float) Math.cos(f);
        float f4 = (float) Math.sin(f1);
        float f5 = (float) Math.cos(f1);
        boolean flag = f4 > 0.0F;
        boolean flag1 = f2 < 0.0F;
        boolean flag2 = f5 > 0.0F;
        float f6 = flag ? f4 : -f4;
        float f7 = flag1 ? -f2 : f2;
        float f8 = flag2 ? f5 : -f5;
        float f9 = f6 * f3;
        float f10 = f8 * f3;
        Direction d0 = flag ? EAST : WEST;
        Direction d1 = flag1 ? UP : DOWN;
        Direction d2 = flag2 ? SOUTH : NORTH;
        if (f6 > f8) {
            if (f7 > f9) return make(d1, d0, d2);
            return f10 > f7 ? make(d0, d2, d1) : make(d0, d1, d2);
        } else if (f7 > f10) {
            return make(d1, d2, d0);
        } else {
            return f9 > f7 ? make(d2, d0, d1) : make(d2, d1, d0);
        }
    }

    private static Direction[] make(Direction a, Direction b, Direction c) {
        return new Direction[]{a, b, c, c.getOpposite(), b.getOpposite(), a.getOpposite()};
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public String getName() { return name; }

        public int choose(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }

        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum AxisDirection {
        /**
         * Plain constants here, so toString gives POSITIVE or NEGATIVE, which the exception in get
         * shows; the game's toString gives "Towards positive" or "Towards negative", and the
         * game's constants also carry a step.
         */
        POSITIVE, NEGATIVE
    }
}
