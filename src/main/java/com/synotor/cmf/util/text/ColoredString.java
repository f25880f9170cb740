/*
 * Builds a Minecraft formatted string by appending color codes and text in call order. Each call
 * changes and returns the same instance so calls can chain, and toMCString returns everything
 * appended so far.
 */
package com.synotor.cmf.util.text;

import com.synotor.cmf.util.TextColor;

public class ColoredString {
    private String string;

    public ColoredString() {
        this("");
    }

    public ColoredString(String string) {
        this.string = string;
    }

    public ColoredString(TextColor color) {
        string = color.mcColor() + "";
    }

    public ColoredString color(TextColor color) {
        string += color.mcColor();
        return this;
    }

    public ColoredString text(String string) {
        this.string += string;
        return this;
    }

    public String toMCString() {
        return string;
    }
}
