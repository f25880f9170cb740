// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.FormattedText): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network.chat;

/** Text that can be flattened to a plain string. */
public interface FormattedText {
    /** The plain text, without formatting. */
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
