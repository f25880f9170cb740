// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.MobCategory): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity;

/** Spawn category. */
public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
}
