// Stand-in for Forge 47 (net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

import net.minecraftforge.fml.ModContainer;

/** Dedicated-server-only setup, after common setup. */
public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
    public FMLDedicatedServerSetupEvent(ModContainer container, List<Runnable> workQueue) {
        super(container, workQueue);
    }
}
