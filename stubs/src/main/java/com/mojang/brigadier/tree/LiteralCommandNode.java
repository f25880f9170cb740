// Stand-in for Mojang brigadier (com.mojang.brigadier.tree.LiteralCommandNode): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A node matching one fixed word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(final String literal, final Command<S> command, final Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** Matches when the input at the cursor is the word itself, followed by a space or the end. */
    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int from = reader.getCursor();
        int to = from + literal.length();
        String text = reader.getString();
        boolean wordEnds = to == text.length() || to < text.length() && text.charAt(to) == ' ';
        if (!text.startsWith(literal, from) || !wordEnds) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.literalIncorrect().createWithContext(reader, literal);
        }
        reader.setCursor(to);
        contextBuilder.withNode(this, StringRange.between(from, to));
    }

    @Override
    public String toString() {
        return "literal " + literal;
    }
}
