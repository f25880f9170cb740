// Stand-in for Mojang brigadier (com.mojang.brigadier.context.ParsedCommandNode): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node the input went through, and the range it matched. */
public class ParsedCommandNode<S> {
    private final CommandNode<S> node;
    private final StringRange range;

    public ParsedCommandNode(CommandNode<S> node, StringRange range) {
        this.node = node;
        this.range = range;
    }

    public CommandNode<S> getNode() {
        return node;
    }

    public StringRange getRange() {
        return range;
    }

    @Override
    public String toString() {
        return node + "@" + range;
    }
}
