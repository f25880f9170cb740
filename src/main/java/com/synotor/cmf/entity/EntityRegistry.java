/*
 * Registers one CustomEntity type per WrapperEntityType through a DeferredRegister created lazily
 * per mod id, and records each type's supplier under its name in TYPES. The entity factory
 * rebuilds the wrapper from its class name for every entity it creates, so the passed wrapper
 * instance serves only as a template and is handed straight back.
 */
package com.synotor.cmf.entity;

import com.google.common.collect.ImmutableSet;
import com.synotor.cmf.CommonModFoundation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class EntityRegistry {
    public static Map<String, DeferredRegister<EntityType<?>>> ENTITY_TYPES_MAP = new HashMap<>();
    /**
     * Keyed by type name alone across all mods, so equal names from two mods share one entry.
     */
    public static Map<String, Supplier<? extends EntityType<? extends Entity>>> TYPES = new HashMap<>();

    public static <T extends WrapperEntity> T register(CommonModFoundation.Mod mod, T wrapperEntity, WrapperEntityType wrapperEntityType) {
        DeferredRegister<EntityType<?>> ENTITY_TYPES = entityTypes(mod);

        // getName gives the binary class name, which Class.forName in CustomEntity accepts; width,
        // height, tracking range and update interval come from wrapperEntityType.
        RegistryObject<EntityType<CustomEntity>> type = ENTITY_TYPES.register(wrapperEntityType.name, () -> new EntityType<>(((entityType, world) -> new CustomEntity(entityType, world, wrapperEntity.getClass().getName())), MobCategory.MISC, true, true, false, true, ImmutableSet.of(), EntityDimensions.m_20395_(wrapperEntityType.entityWidth, wrapperEntityType.entityHeight), wrapperEntityType.clientTrackingRange, wrapperEntityType.updateInterval, FeatureFlagSet.m_246902_()));
        TYPES.put(wrapperEntityType.name, type);

        return wrapperEntity;
    }

    private static DeferredRegister<EntityType<?>> entityTypes(CommonModFoundation.Mod mod) {
        DeferredRegister<EntityType<?>> ENTITY_TYPES = ENTITY_TYPES_MAP.get(mod.getModId());
        if (ENTITY_TYPES == null) {
            ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, mod.getModId());
            ENTITY_TYPES_MAP.put(mod.getModId(), ENTITY_TYPES);
        }
        return ENTITY_TYPES;
    }
}
