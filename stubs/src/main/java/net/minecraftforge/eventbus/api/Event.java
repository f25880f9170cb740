// Stand-in for Forge 47 (net.minecraftforge.eventbus.api.Event): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.eventbus.api;

/**
 * Base of every event posted on an {@link IEventBus}. An event class is cancelable when it or one of
 * its superclasses is annotated {@link Cancelable} (Forge generates isCancelable() for those classes;
 * subclasses inherit it).
 */
public class Event {
    /** An answer a listener gives to the poster (RightClickBlock: whether to use the block and the item). */
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }

    private boolean isCanceled = false;

    public Event() {
    }

    public boolean isCancelable() {
        return annotated(getClass(), Cancelable.class);
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Events of type " + this.getClass().getName() + " cannot be canceled");
        }
        isCanceled = cancel;
    }

    private static boolean annotated(Class<?> cls, Class<? extends java.lang.annotation.Annotation> annotation) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(annotation)) return true;
        }
        return false;
    }
}
