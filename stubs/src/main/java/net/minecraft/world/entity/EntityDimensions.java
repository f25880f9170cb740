// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.EntityDimensions): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/** Width and height of an entity. */
public class EntityDimensions {
    public final float width;
    public final float height;
    public final boolean fixed;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.width = width;
        this.height = height;
        this.fixed = fixed;
    }

    /** scalable(float, float) */
    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height, false);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        float f = width / 2.0F;
        return new AABB(x - f, y, z - f, x + f, y + height, z + f);
    }

    @Override
    public String toString() {
        return width + " x " + height + (fixed ? " (fixed)" : "");
    }
}
