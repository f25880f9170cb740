/*
 * Maps a stored integer mode to a rule that gates players by creative mode, operator status or
 * both. byId turns the number back into a level, applies tests a player against that level, and
 * getMaxPermissionLevel gives the upper bound of valid ids.
 */
package com.synotor.trafficsim.permission;

import com.synotor.cmf.entity.WrapperPlayer;

public enum PermissionLevel {
    NONE(0),
    CREATIVE_ONLY(1),
    OP_ONLY(2),
    OP_CREATIVE_ONLY(3);

    public static final String PERMISSION_EXPLANATION = "0 = None, 1 = Creative, 2 = Operators, 3 = Creative Operators";

    private final int id;

    PermissionLevel(int id) {
        this.id = id;
    }

    /**
     * Any value other than 1, 2 or 3 falls through to NONE, so 0, 7 or -1 all yield NONE rather
     * than an exception.
     */
    public static PermissionLevel byId(int permissionMode) {
        return switch (permissionMode) {
            case 1 -> CREATIVE_ONLY;
            case 2 -> OP_ONLY;
            case 3 -> OP_CREATIVE_ONLY;
            default -> NONE;
        };
    }

    /**
     * NONE reaches the default branch and admits every player. OP_CREATIVE_ONLY needs both checks
     * to pass.
     */
    public boolean applies(WrapperPlayer player) {
        return switch (this) {
            case CREATIVE_ONLY -> player.isInCreativeMode();
            case OP_ONLY -> player.isOperator();
            case OP_CREATIVE_ONLY -> player.isInCreativeMode() && player.isOperator();
            default -> true;
        };
    }

    /**
     * Scans the constants instead of hardcoding the bound, so with the current ids 0 to 3 it
     * returns 3.
     */
    public static int getMaxPermissionLevel() {
        int highestLevel = 0;

        for(PermissionLevel level : PermissionLevel.values())
            if(level.id > highestLevel)
                highestLevel = level.id;

        return highestLevel;
    }
}
