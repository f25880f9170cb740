// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.EntityRenderers); not the real game class.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * The entity renderer providers by entity type; the renderers are made from them when the client
 * (re)loads its resources.
 */
public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    /** register */
    public static <T extends Entity> void m_174036_(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
        PROVIDERS.put(entityType, provider);
    }

    /** createEntityRenderers */
    public static Map<EntityType<?>, EntityRenderer<?>> m_174049_(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
        PROVIDERS.forEach((entityType, provider) -> {
            try {
                renderers.put(entityType, provider.create(context));
            } catch (Exception e) {
                throw new IllegalArgumentException("The renderer for " + entityType + " could not be made", e);
            }
        });
        return renderers;
    }
}
