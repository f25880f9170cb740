// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.Explosion): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An explosion (only passed to Block.wasExploded; the stand-in never explodes anything by itself). */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public Vec3 getPosition() {
        return new Vec3(x, y, z);
    }

    public float getRadius() {
        return radius;
    }

    @Nullable
    public Entity getExploder() {
        return source;
    }

    public Level getLevel() {
        return level;
    }
}
