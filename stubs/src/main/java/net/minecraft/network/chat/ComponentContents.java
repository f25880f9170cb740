// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.ComponentContents): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network.chat;

/** What a component itself says (before its siblings): a literal, a translation, or nothing. */
public interface ComponentContents {
    ComponentContents EMPTY = () -> "";

    /** The plain text of these contents. */
    String text();
}
