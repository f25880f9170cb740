// Stand-in for Minecraft 1.20.1 (net.minecraft.world.InteractionResultHolder): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world;

/** A use result with the resulting object (the held stack). */
public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public InteractionResult getResult() {
        return result;
    }

    public T getObject() {
        return object;
    }

    public static <T> InteractionResultHolder<T> pass(T t) {
        return new InteractionResultHolder<>(InteractionResult.PASS, t);
    }
}
