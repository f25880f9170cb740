// Stand-in for Mojang brigadier (com.mojang.brigadier.context.ParsedArgument): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.context;

/** An argument's value and where it was read. */
public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(final int start, final int end, final T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    public StringRange getRange() {
        return range;
    }

    public T getResult() {
        return result;
    }
}
