// Stand-in for Forge 47 for Minecraft 1.20.1 (net.minecraftforge.event.entity.EntityLeaveLevelEvent): not the real thing. A plain re-creation of the members the project calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Posted when an entity is removed from a level (either side). */
public class EntityLeaveLevelEvent extends EntityEvent {
    private final Level level;

    public EntityLeaveLevelEvent(Entity entity, Level level) {
        super(entity);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
