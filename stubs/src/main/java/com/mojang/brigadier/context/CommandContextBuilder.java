// Stand-in for Mojang brigadier (com.mojang.brigadier.context.CommandContextBuilder): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

/** What parsing has found so far: the arguments read, the command to run and the stretch of input matched. */
public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private Command<S> command;
    private StringRange range;

    public CommandContextBuilder(S source, int start) {
        this.source = source;
        this.range = StringRange.at(start);
    }

    public S getSource() {
        return source;
    }

    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
        arguments.put(name, argument);
        return this;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    /** A node matched the given stretch of input; the matched range grows to cover it. */
    public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange matched) {
        range = StringRange.encompassing(range, matched);
        return this;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, range.getStart());
        copy.arguments.putAll(arguments);
        copy.command = command;
        copy.range = range;
        return copy;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, new LinkedHashMap<>(arguments), command);
    }

    public StringRange getRange() {
        return range;
    }
}
