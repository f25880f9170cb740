// Stand-in for Forge 47 (net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

import net.minecraftforge.fml.ModContainer;

/** Client-only setup, after common setup. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(ModContainer container, List<Runnable> workQueue) {
        super(container, workQueue);
    }
}
