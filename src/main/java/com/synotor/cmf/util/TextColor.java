/*
 * Maps a fixed set of chat colors and text styles onto the game's ChatFormatting values of the
 * same name, with asString giving the string form for building chat text.
 */
package com.synotor.cmf.util;

import net.minecraft.ChatFormatting;

/**
 * An easier way to manage MC colors/formatting.
 */
public enum TextColor {
	DARK_GREEN,
	GREEN,
	YELLOW,
	RED,
	BLUE,
	GRAY,
	BLACK,
	WHITE,
	GOLD,
	BOLD,
	ITALIC,
	STRIKETHROUGH,
	UNDERLINE;

    public ChatFormatting mcColor() {
		// Each of the thirteen constants has a case; a constant added without one makes this
		// return null.
		switch (this) {
		case DARK_GREEN:
			return ChatFormatting.DARK_GREEN;
        case GREEN:
            return ChatFormatting.GREEN;
		case WHITE:
            return ChatFormatting.WHITE;
		case STRIKETHROUGH:
			return ChatFormatting.STRIKETHROUGH;
		case ITALIC:
			return ChatFormatting.ITALIC;
		case GRAY:
			return ChatFormatting.GRAY;
		case BOLD:
			return ChatFormatting.BOLD;
		case BLACK:
			return ChatFormatting.BLACK;
		case RED:
			return ChatFormatting.RED;
		case YELLOW:
			return ChatFormatting.YELLOW;
		case GOLD:
			return ChatFormatting.GOLD;
		case BLUE:
			return ChatFormatting.BLUE;
		case UNDERLINE:
			return ChatFormatting.UNDERLINE;
		default:
			return null;
		}
	} 

	public String asString() {
		return "" + mcColor();
	} 
}
