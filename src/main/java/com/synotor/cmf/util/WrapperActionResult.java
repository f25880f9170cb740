/*
 * Mirrors four game interaction results, converting each by name.
 */
package com.synotor.cmf.util;

import net.minecraft.world.InteractionResult;

public enum WrapperActionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    public static WrapperActionResult sidedSuccess(boolean pIsClientSide) {
        return pIsClientSide ? SUCCESS : CONSUME;
    }

    public InteractionResult mc() {
        // Looks up by constant name, so each name here must exist in InteractionResult or valueOf
        // throws IllegalArgumentException.
        return InteractionResult.valueOf(this.toString());
    }
}
