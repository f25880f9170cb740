// Stand-in for Forge 47 (net.minecraftforge.fml.event.lifecycle.ModLifecycleEvent): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.IModBusEvent;

/** A loading-stage event, posted on each mod's bus with that mod's container. */
public class ModLifecycleEvent extends Event implements IModBusEvent {
    private final ModContainer container;

    public ModLifecycleEvent(ModContainer container) {
        this.container = container;
    }

    public final String description() {
        String cn = getClass().getName();
        return cn.substring(cn.lastIndexOf('.') + 1);
    }

    @Override
    public String toString() {
        return description();
    }
}
