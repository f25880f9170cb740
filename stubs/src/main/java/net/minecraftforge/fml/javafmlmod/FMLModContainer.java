// Stand-in for Forge 47 (net.minecraftforge.fml.javafmlmod.FMLModContainer): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.javafmlmod;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.forgespi.language.IModInfo;

/** A Java mod: its @Mod class (may be null for the game's own entries), instance and mod bus. */
public class FMLModContainer extends ModContainer {
    private final Class<?> modClass;
    private final IEventBus eventBus;
    private Object modInstance;

    public FMLModContainer(IModInfo info, Class<?> modClass) {
        super(info);
        this.modClass = modClass;
        this.eventBus = new EventBus("mod:" + info.getModId());
    }

    /** Constructs the @Mod class with this container as the active loading context. */
    public void constructMod() {
        if (modClass == null || modInstance != null) return;
        FMLJavaModLoadingContext.setActive(this);
        try {
            Constructor<?> ctor = modClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            modInstance = ctor.newInstance();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException("Could not construct " + modClass.getName() + " for mod " + getModId(), cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not construct " + modClass.getName() + " for mod " + getModId(), e);
        }
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Posts an event on this mod's bus, with this container as the active loading context. */
    public void acceptEvent(Event e) {
        FMLJavaModLoadingContext.setActive(this);
        eventBus.post(e);
    }
}
