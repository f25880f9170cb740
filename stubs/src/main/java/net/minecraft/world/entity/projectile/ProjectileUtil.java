// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.projectile.ProjectileUtil): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Ray tests against entities. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * getEntityHitResult(level, shooter, from, to, box, filter): the nearest entity in the box (other than the
     * shooter) whose box, grown by 0.3, the segment enters. A null filter accepts every entity.
     */
    @Nullable
    public static EntityHitResult m_37304_(Level level, @Nullable Entity shooter, Vec3 from, Vec3 to, AABB box, @Nullable Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity e : level.getEntities(shooter, box, filter)) {
            AABB b = e.m_20191_().inflate(0.3D);
            Optional<Vec3> clip = b.clip(from, to);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) {
                    hit = e;
                    best = d;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit);
    }
}
