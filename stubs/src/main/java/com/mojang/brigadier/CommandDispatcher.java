// Stand-in for Mojang brigadier (com.mojang.brigadier.CommandDispatcher): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.BuiltInExceptionProvider;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** The command tree: registers commands, parses input along the tree and runs the command reached. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs a parsed command; input left unread, or no command at the node reached, is a syntax error. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        BuiltInExceptionProvider errors = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            Map<CommandNode<S>, CommandSyntaxException> met = parse.getExceptions();
            if (met.size() == 1) throw met.values().iterator().next();
            boolean nothingMatched = parse.getContext().getRange().isEmpty();
            throw (nothingMatched ? errors.dispatcherUnknownCommand() : errors.dispatcherUnknownArgument()).createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null) throw errors.dispatcherUnknownCommand().createWithContext(reader);
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseFrom(root, command, new CommandContextBuilder<>(source, command.getCursor()));
    }

    /**
     * Tries each child of the node that fits the input at the cursor and follows the ones that read
     * cleanly down the tree. Of the outcomes, one that used up the input wins, then one without
     * errors, then the earliest child; with no outcome, the errors met here are returned.
     */
    private ParseResults<S> parseFrom(CommandNode<S> node, StringReader input, CommandContextBuilder<S> found) {
        BuiltInExceptionProvider errors = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        Map<CommandNode<S>, CommandSyntaxException> failed = new LinkedHashMap<>();
        ParseResults<S> best = null;
        int bestScore = -1;
        for (CommandNode<S> child : node.getRelevantNodes(input)) {
            if (!child.canUse(found.getSource())) continue;
            CommandContextBuilder<S> context = found.copy();
            StringReader reader = new StringReader(input);
            try {
                try {
                    child.parse(reader, context);
                } catch (RuntimeException e) {
                    throw errors.dispatcherParseException().createWithContext(reader, e.getMessage());
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw errors.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                failed.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> outcome;
            if (reader.canRead(2)) {
                reader.skip();
                outcome = parseFrom(child, reader, context);
            } else {
                outcome = new ParseResults<>(context, reader, Collections.emptyMap());
            }
            int score = (outcome.getReader().canRead() ? 0 : 2) + (outcome.getExceptions().isEmpty() ? 1 : 0);
            if (score > bestScore) {
                best = outcome;
                bestScore = score;
            }
        }
        return best != null ? best : new ParseResults<>(found, input, failed);
    }
}
