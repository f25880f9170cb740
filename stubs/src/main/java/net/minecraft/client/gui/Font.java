// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.Font); not the real game class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * The game's default font as far as layout goes: fixed glyph advances (those of the default ASCII
 * font, 1 pixel of spacing included), line height 9, formatting codes ("§" + code) taking no room
 * and bold adding 1 a glyph. Drawing puts no glyphs anywhere: every string drawn is recorded with its
 * position on screen, so what a screen or renderer shows can be read back ({@link #drawnStrings()}).
 */
public class Font {
    /** lineHeight */
    public final int f_92713_ = 9;

    private final List<DrawnString> drawn = new ArrayList<>();

    /** A string drawn, at its on-screen position (the pose matrix applied), with its colour. */
    public record DrawnString(String text, float x, float y, int color, boolean shadow) {
    }

    /** Advance of one glyph of the default font, in GUI pixels. */
    private static int advance(char c) {
        switch (c) {
            case '!': case '\'': case ',': case '.': case ':': case ';': case 'i': case '|':
                return 2;
            case '`': case 'l':
                return 3;
            case ' ': case '"': case '(': case ')': case '*': case 'I': case '[': case ']': case 't': case '{': case '}':
                return 4;
            case '<': case '>': case 'f': case 'k':
                return 5;
            case '@': case '~':
                return 7;
            default:
                return 6;
        }
    }

    /** width(String): the advance of the text, formatting codes skipped */
    public int m_92895_(String text) {
        if (text == null) {
            return 0;
        }
        float width = 0.0F;
        boolean bold = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                if (i + 1 >= text.length()) {
                    break;
                }
                char code = Character.toLowerCase(text.charAt(++i));
                if (code == 'l') {
                    bold = true;
                } else if (code == 'r' || (code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')) {
                    bold = false;
                }
                continue;
            }
            width += advance(c) + (bold ? 1 : 0);
        }
        return (int) Math.ceil(width);
    }

    /** plainSubstrByWidth(String, int): the longest start of the text that fits the width */
    public String m_92834_(String text, int maxWidth) {
        return this.m_92837_(text, maxWidth, false);
    }

    /** plainSubstrByWidth(String, int, boolean): the longest start (or, tail = true, end) that fits */
    public String m_92837_(String text, int maxWidth, boolean tail) {
        StringBuilder builder = new StringBuilder();
        int width = 0;
        int start = tail ? text.length() - 1 : 0;
        int step = tail ? -1 : 1;
        for (int i = start; i >= 0 && i < text.length(); i += step) {
            char c = text.charAt(i);
            int charWidth = c == '\u00a7' ? 0 : advance(c);
            if (width + charWidth > maxWidth) {
                break;
            }
            width += charWidth;
            if (tail) {
                builder.insert(0, c);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * drawInBatch(String, ...): records the string at its transformed position; answers the x after
     * the text (plus 1 for a shadow), as the game does.
     */
    public int m_271703_(String text, float x, float y, int color, boolean dropShadow, Matrix4f matrix, MultiBufferSource buffer, Font.DisplayMode displayMode, int backgroundColor, int packedLight) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        Vector4f position = matrix.transform(new Vector4f(x, y, 0.0F, 1.0F));
        this.drawn.add(new DrawnString(stripFormatting(text), position.x(), position.y(), color, dropShadow));
        return (int) x + this.m_92895_(text) + (dropShadow ? 1 : 0);
    }

    private static String stripFormatting(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i++;
                continue;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /** The strings drawn since the last {@link #clearDrawnStrings()}, in drawing order. */
    public List<DrawnString> drawnStrings() {
        return List.copyOf(this.drawn);
    }

    public void clearDrawnStrings() {
        this.drawn.clear();
    }

    public static enum DisplayMode {
        NORMAL;
    }
}
