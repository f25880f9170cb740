// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ItemDisplayContext): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.item;

/** Where an item is drawn. */
public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED;
}
