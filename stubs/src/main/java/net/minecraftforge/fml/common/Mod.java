// Stand-in for Forge 47 (net.minecraftforge.fml.common.Mod): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Marks a mod's main class; the value is the mod id from META-INF/mods.toml. The loader constructs it once. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    /**
     * A class whose static {@code @SubscribeEvent} methods the loader registers on the chosen bus,
     * for the mod {@link #modid()} (default: the first mod of the mods.toml), on the dists listed.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus {
            /** The game bus, {@link MinecraftForge#EVENT_BUS}. */
            FORGE(() -> MinecraftForge.EVENT_BUS),
            /** The mod's own bus (the one of the mod being loaded). */
            MOD(() -> FMLJavaModLoadingContext.get().getModEventBus());

            Bus(final Supplier<IEventBus> eventBusSupplier) {
            }
        }
    }
}
