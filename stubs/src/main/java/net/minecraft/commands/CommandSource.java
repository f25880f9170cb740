// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.CommandSource): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Who receives the feedback of a command: a player's chat or the server console. */
@FunctionalInterface
public interface CommandSource {
    /** The server console: each message is printed on its own line to standard output. */
    CommandSource CONSOLE = message -> System.out.println(message.getString());

    /** sendSystemMessage(Component) */
    void m_213846_(Component message);

    /** acceptsSuccess() */
    default boolean m_6999_() {
        return true;
    }

    /** acceptsFailure() */
    default boolean m_7028_() {
        return true;
    }
}
