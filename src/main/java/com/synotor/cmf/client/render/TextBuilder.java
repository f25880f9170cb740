package com.synotor.cmf.client.render;

import com.synotor.cmf.util.TextColor;

import net.minecraft.ChatFormatting;

/**
 * Color codes and text are appended in call order into one string. Nothing is escaped.
 */
public class TextBuilder {

    public static TextBuilder of(String string) {
        return new TextBuilder(string);
    }

    public static TextBuilder of(TextColor color) {
        return new TextBuilder(color);
    }

    private String string;

    private TextBuilder() {
        this("");
    }

    private TextBuilder(String string) {
        this.string = string;
    }

    private TextBuilder(TextColor color) {
        this.string = "" + color.mcColor();
    }

    public TextBuilder color(TextColor color) {
        this.string += color.mcColor();
        return this;
    }

    /**
     * A null string appends "null", as Java string concatenation does.
     */
    public TextBuilder text(String string) {
        this.string += string;
        return this;
    }

    public String toMCString() {
        return this.string;
    }

    /**
     * The built string; with resetFormatting the game's reset code is appended, so the colours
     * and styles end with this text instead of running on into whatever follows it.
     */
    public String toString(boolean resetFormatting) {
        return resetFormatting ? this.string + ChatFormatting.RESET : this.string;
    }

}
