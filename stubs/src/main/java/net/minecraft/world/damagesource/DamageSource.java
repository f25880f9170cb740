// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSource): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.damagesource;

/** What hurt an entity, told apart by its message id (e.g. "generic"). The stand-in has no damage types, armour or tags. */
public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
