// Stand-in for Forge 47 for Minecraft 1.20.1 (net.minecraftforge.event.entity.EntityEvent): not the real thing. A plain re-creation of the members the project calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/** An event about one entity. */
public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
