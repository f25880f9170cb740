// Stand-in for Minecraft 1.20.1 (net.minecraft.world.InteractionHand): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world;

/** Which hand. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
