// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Component): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A chat text: contents, a style, and sibling components appended after it. getString() is the plain text of all of it. */
public interface Component extends Message, FormattedText {
    /** getContents() */
    ComponentContents m_214077_();

    /** getSiblings() */
    List<Component> m_7360_();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(m_214077_().text());
        for (Component sibling : m_7360_()) sb.append(sibling.getString());
        return sb.toString();
    }

    /** literal(String) */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.create(new LiteralContents(text));
    }

    /** translatable(String) */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.create(new TranslatableContents(key, TranslatableContents.NO_ARGS));
    }

    /** translatable(String, Object...) */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, args));
    }

    /** empty() */
    static MutableComponent m_237119_() {
        return MutableComponent.create(ComponentContents.EMPTY);
    }

    static MutableComponent empty() {
        return m_237119_();
    }
}
