// Stand-in for Forge 47 (net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.fml.ModContainer;

/**
 * A setup event whose listeners may hand work back to the main thread with enqueueWork; the loader
 * runs that work, in the order it was enqueued, once every mod has received the event.
 */
public class ParallelDispatchEvent extends ModLifecycleEvent {
    private final List<Runnable> work;

    public ParallelDispatchEvent(ModContainer container, List<Runnable> workQueue) {
        super(container);
        this.work = workQueue;
    }

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        return enqueueWork(work, runnable);
    }

    /**
     * Adds the runnable to a work queue (also the one of a network message's context). The future
     * completes once it has run, or fails with what it threw, which still goes on up to the runner.
     */
    public static CompletableFuture<Void> enqueueWork(List<Runnable> workQueue, Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        workQueue.add(() -> {
            try {
                runnable.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
                throw t;
            }
        });
        return future;
    }

    /** Runs the enqueued work, in order (called by the loader after the dispatch, and by a network message's context). */
    public static void runWork(List<Runnable> workQueue) {
        List<Runnable> todo = new ArrayList<>(workQueue);
        workQueue.clear();
        for (Runnable r : todo) r.run();
    }
}
