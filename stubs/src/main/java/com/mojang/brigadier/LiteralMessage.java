// Stand-in for Mojang brigadier (com.mojang.brigadier.LiteralMessage): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier;

/** A message that is a fixed string. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(final String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
