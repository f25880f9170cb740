// Stand-in for Forge 47 (net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

/** The loading context of the mod currently being constructed or sent a mod-bus event. */
public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext active;
    private final FMLModContainer container;

    FMLJavaModLoadingContext(FMLModContainer container) {
        this.container = container;
    }

    static void setActive(FMLModContainer container) {
        active = new FMLJavaModLoadingContext(container);
    }

    /** The context of the mod the loader is working on (the last one, once loading is over). */
    public static FMLJavaModLoadingContext get() {
        if (active == null) throw new IllegalStateException("No mod is being loaded");
        return active;
    }

    /** The mod's own event bus, for lifecycle and registration events. */
    public IEventBus getModEventBus() {
        return container.getEventBus();
    }
}
