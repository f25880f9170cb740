// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.CollisionContext): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Who a shape is asked for. */
public interface CollisionContext {
    static CollisionContext empty() {
        return () -> null;
    }

    @Nullable
    Entity getEntity();
}
