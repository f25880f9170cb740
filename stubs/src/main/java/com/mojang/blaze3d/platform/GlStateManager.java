// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.platform.GlStateManager); not the real game class.
package com.mojang.blaze3d.platform;

public class GlStateManager {

    /**
     * Colour logic operations, with their OpenGL values.
     */
    public static enum LogicOp {
        AND(5377),
        OR(5391),
        OR_REVERSE(5387);

        public final int value;

        LogicOp(int value) {
            this.value = value;
        }
    }
}
