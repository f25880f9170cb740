// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.Explosion): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

/** An explosion (only passed to Block.wasExploded; the stand-in never explodes anything by itself). */
public class Explosion {
    private final Level level;
    private final double x;
    private final double y;
    private final double z;

    public Explosion(Level level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getPosition() {
        return new Vec3(x, y, z);
    }

    public Level getLevel() {
        return level;
    }
}
