// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Pose): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity;

/** Body pose. */
public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING, CROAKING, USING_TONGUE, SITTING, ROARING, SNIFFING, EMERGING, DIGGING
}
