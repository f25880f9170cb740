// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.EntityType): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableSet;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: factory, size and flags. toString() is the description id "entity.<namespace>.<path>". */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", new EntityType<>(ItemEntity::new, MobCategory.MISC, true, true, false, false,
            ImmutableSet.of(), EntityDimensions.m_20395_(0.25F, 0.25F), 6, 20, FeatureFlagSet.m_246902_()));
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player", new EntityType<>(null, MobCategory.MISC, false, false,
            false, true, ImmutableSet.of(), EntityDimensions.m_20395_(0.6F, 1.8F), 32, 2, FeatureFlagSet.m_246902_()));

    @Nullable
    private final EntityFactory<T> factory;
    private final boolean fireImmune;
    private final EntityDimensions dimensions;
    @Nullable
    private String descriptionId;

    /**
     * Only the factory, fire immunity and dimensions are kept; the game also keeps the category,
     * flags, immune blocks, tracking range, update interval and required features, which are
     * dropped here.
     */
    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon, boolean fireImmune, boolean canSpawnFarFromPlayer,
            ImmutableSet<Block> immuneTo, EntityDimensions dimensions, int clientTrackingRange, int updateInterval, FeatureFlagSet requiredFeatures) {
        this.factory = factory;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** create(Level): a new entity of this type (null for types without a factory, such as players) */
    @Nullable
    public T create(Level level) {
        // The game also gives null when the level has not enabled the type's required features;
        // this stub skips that check.
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width;
    }

    public float getHeight() {
        return dimensions.height;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    @Nullable
    public static ResourceLocation getKey(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = getKey(this);
            if (id == null) return Util.makeDescriptionId("entity", null);
            descriptionId = Util.makeDescriptionId("entity", id);
        }
        return descriptionId;
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
