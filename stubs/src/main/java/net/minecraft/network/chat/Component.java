// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Component): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network.chat;

import java.util.List;

import javax.annotation.Nullable;

import com.mojang.brigadier.Message;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A chat text: contents, a style, and sibling components appended after it. getString() is the plain text of all of it. */
public interface Component extends Message, FormattedText {
    /** getStyle() */
    Style m_7383_();

    /** getContents() */
    ComponentContents m_214077_();

    /** getSiblings() */
    List<Component> m_7360_();

    /** copy(): a mutable deep copy. */
    default MutableComponent m_6879_() {
        MutableComponent copy = MutableComponent.create(m_214077_()).m_6270_(m_7383_());
        for (Component sibling : m_7360_()) copy.m_7220_(sibling.m_6879_());
        return copy;
    }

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

    /** nullToEmpty(String) */
    static Component m_130674_(@Nullable String text) {
        return text != null ? m_237113_(text) : m_237119_();
    }

    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    static MutableComponent translatable(String key) {
        return m_237115_(key);
    }

    static MutableComponent translatable(String key, Object... args) {
        return m_237110_(key, args);
    }

    static MutableComponent empty() {
        return m_237119_();
    }
}
