// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.contents.LiteralContents): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** A fixed text. */
public record LiteralContents(String text) implements ComponentContents {
    @Override
    public String toString() {
        return "literal{" + text + "}";
    }
}
