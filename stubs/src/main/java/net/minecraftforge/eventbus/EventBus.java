// Stand-in for Forge 47's event bus (net.minecraftforge.eventbus.EventBus): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Listeners are kept in registration order; post runs them by priority (HIGHEST to LOWEST), each
 * priority in registration order, for every listener whose event type the posted event is an
 * instance of (so a listener of a base type also gets its subclasses). Once the event is cancelled,
 * only listeners registered with receiveCanceled still run.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        // Forge's bus returns at once for a target it already holds, but this stub keeps no record
        // of targets, so registering the same class or object twice adds its listeners again and
        // each post then calls them twice.
        if (target instanceof Class<?> cls) {
            for (Method m : collectMethods(cls)) {
                if (Modifier.isStatic(m.getModifiers())) addMethod(null, m);
            }
        } else {
            for (Method m : collectMethods(target.getClass())) {
                if (!Modifier.isStatic(m.getModifiers())) addMethod(target, m);
            }
        }
    }

    /**
     * Public methods annotated @SubscribeEvent on the class, its superclasses and interfaces (an
     * override counts once); as in Forge, non-public methods are not registered.
     */
    private static List<Method> collectMethods(Class<?> cls) {
        List<Method> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Class<?>> todo = new ArrayList<>();
        todo.add(cls);
        for (int i = 0; i < todo.size(); i++) {
            Class<?> c = todo.get(i);
            if (c == null || c == Object.class) continue;
            for (Method m : c.getDeclaredMethods()) {
                String sig = m.getName() + java.util.Arrays.toString(m.getParameterTypes());
                if (!Modifier.isPublic(m.getModifiers())) continue;
                if (m.isAnnotationPresent(SubscribeEvent.class) && seen.add(sig)) found.add(m);
            }
            todo.add(c.getSuperclass());
            for (Class<?> itf : c.getInterfaces()) todo.add(itf);
        }
        return found;
    }

    private void addMethod(Object instance, Method m) {
        Class<?>[] params = m.getParameterTypes();
        if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
            throw new IllegalArgumentException("@SubscribeEvent method " + m + " takes " + params.length
                    + " parameters; a listener takes exactly one, the event");
        }
        SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
        m.setAccessible(true);
        listeners.add(new Listener(params[0], sub.priority(), sub.receiveCanceled(), event -> {
            try {
                m.invoke(instance, event);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) throw r;
        if (t instanceof Error err) throw err;
        return new RuntimeException(t);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (eventType == TypeResolver.Unknown.class || eventType == null || !Event.class.isAssignableFrom(eventType)) {
            throw new IllegalStateException("Cannot tell which event " + consumer + " listens to");
        }
        addListener(priority, receiveCancelled, (Class<T>) eventType, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener(eventType, priority, receiveCancelled, event -> ((Consumer<Event>) consumer).accept(event)));
    }

    @Override
    public boolean post(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Listener l : listeners) {
                if (l.priority() != priority || !l.eventType().isInstance(event)) continue;
                if (event.isCanceled() && !l.receiveCanceled()) continue;
                l.handler().accept(event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus " + name;
    }
}
