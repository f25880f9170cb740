// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.HitResult): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.phys;

/** What a ray hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** getType() */
    public abstract Type m_6662_();

    /** getLocation() */
    public Vec3 m_82450_() {
        return location;
    }

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
