// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.platform.Lighting); not the real game class.
package com.mojang.blaze3d.platform;

/**
 * Shader light directions. The stand-in renders nothing, so it only remembers which setup is in force.
 */
public class Lighting {
    private static String setup = "level";

    /** setupForEntityInInventory */
    public static void m_166384_() {
        setup = "entity_in_inventory";
    }

    /** setupForFlatItems */
    public static void m_84930_() {
        setup = "flat_items";
    }

    /** setupFor3DItems */
    public static void m_84931_() {
        setup = "3d_items";
    }
}
