// Stand-in for Forge 47 (net.minecraftforge.eventbus.api.IEventBus): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners by event type (subclasses included), priorities, cancellation. */
public interface IEventBus {
    /**
     * Registers the {@link SubscribeEvent} methods of an object: for a {@code Class}, its static
     * methods; for any other object, its instance methods.
     */
    void register(Object target);

    /** Adds a listener; its event type is read off the consumer's generic type (as Forge does, with typetools). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Runs the listeners whose type the event is an instance of; returns true when the event was cancelled. */
    boolean post(Event event);
}
