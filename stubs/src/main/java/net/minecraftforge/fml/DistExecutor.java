// Stand-in for Forge 47 (net.minecraftforge.fml.DistExecutor): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Runs the code meant for the physical side the game was started as. */
public final class DistExecutor {
    private DistExecutor() {
    }

    /** Runs the client supplier's supplier on the client dist, the server one on a dedicated server. */
    public static <T> T runForDist(Supplier<Supplier<T>> clientTarget, Supplier<Supplier<T>> serverTarget) {
        return FMLEnvironment.dist == Dist.CLIENT ? clientTarget.get().get() : serverTarget.get().get();
    }
}
