package com.synotor.cmf.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Commands registered by the mods during init. OnRegisterCommands turns each one into a
 * Brigadier root whenever the server registers its commands, so a command must be registered
 * before the server starts.
 */
public final class CommandRegistry
{
    private static final List<Command> commands = new ArrayList<>();

    private CommandRegistry() {}

    /**
     * Commands keep their registration order.
     */
    public static void registerCommand(Command command)
    {
        commands.add(command);
    }

    /**
     * A read-only view of the registered commands.
     */
    public static List<Command> getCommands()
    {
        return Collections.unmodifiableList(commands);
    }
}
