// Stand-in for Mojang brigadier (com.mojang.brigadier.StringReader): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier;

/** A command line and a read position in it. */
public class StringReader implements ImmutableStringReader {
    private final String text;
    private int pos;

    public StringReader(StringReader other) {
        this.text = other.text;
        this.pos = other.pos;
    }

    public StringReader(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    public void setCursor(int cursor) {
        this.pos = cursor;
    }

    @Override
    public int getTotalLength() {
        return text.length();
    }

    @Override
    public int getCursor() {
        return pos;
    }

    @Override
    public boolean canRead(int length) {
        return text.length() - pos >= length;
    }

    @Override
    public boolean canRead() {
        return pos < text.length();
    }

    @Override
    public char peek() {
        return text.charAt(pos);
    }

    public void skip() {
        pos++;
    }

    /** Letters, digits and _ - . + make up a word outside quotes. */
    public static boolean isAllowedInUnquotedString(char c) {
        return Character.isLetterOrDigit(c) && c < 128 || "_-.+".indexOf(c) >= 0;
    }

    /** Reads the word at the cursor (possibly empty). */
    public String readUnquotedString() {
        int from = pos;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            pos++;
        }
        return text.substring(from, pos);
    }
}
