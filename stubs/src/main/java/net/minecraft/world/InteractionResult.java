// Stand-in for Minecraft 1.20.1 (net.minecraft.world.InteractionResult): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world;

/** Result of a use. */
public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }

    /** SUCCESS on the client, CONSUME on the server */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
