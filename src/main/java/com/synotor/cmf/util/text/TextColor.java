/*
 * Maps the mod's seven colors onto Minecraft's TextFormatting values, so ColoredString can append
 * formatting codes without callers using Minecraft's formatting type directly.
 */
package com.synotor.cmf.util.text;

import net.minecraft.util.text.TextFormatting;

public enum TextColor {
    GREEN, YELLOW, RED, BLUE, GRAY, BLACK, WHITE;

    public TextFormatting mcColor() {
        switch (this) {
            case GREEN: return TextFormatting.GREEN;
            case YELLOW: return TextFormatting.YELLOW;
            case RED: return TextFormatting.RED;
            case BLUE: return TextFormatting.BLUE;
            case GRAY: return TextFormatting.GRAY;
            case BLACK: return TextFormatting.BLACK;
            case WHITE: return TextFormatting.WHITE;
            default: return null;
        }
    }
}
