// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSources): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.damagesource;

/** The damage sources of a level, one shared instance per kind. */
public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");

    /** generic(): damage with no particular cause */
    public DamageSource m_269264_() {
        return generic;
    }
}
