// Stand-in for Mojang brigadier (com.mojang.brigadier.context.CommandContext): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.context;

import java.util.Map;

import com.google.common.primitives.Primitives;
import com.mojang.brigadier.Command;

/** A parsed command being run: its source, its arguments by name and the command. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;

    public CommandContext(S source, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    public S getSource() {
        return source;
    }

    /** The value read for the named argument; IllegalArgumentException when there is none or it is not of that class. */
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("The command has no argument called " + name);
        }
        Object value = argument.getResult();
        if (!Primitives.wrap(clazz).isInstance(value)) {
            throw new IllegalArgumentException("The argument " + name + " holds a " + value.getClass().getSimpleName() + ", not a " + clazz.getSimpleName());
        }
        return Primitives.wrap(clazz).cast(value);
    }
}
