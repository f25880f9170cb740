// Stand-in for Mojang brigadier (com.mojang.brigadier.exceptions.CommandSyntaxException): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command that could not be read or run, with the input and the cursor position of the error. */
public class CommandSyntaxException extends Exception {
    /** The texts of the dispatcher's own errors; the game's Commands installs its translated ones. */
    public static BuiltInExceptionProvider BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then where in the input it happened (the input up to that point). */
    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) return text;
        return text + " (at character " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<)";
    }

    public Message getRawMessage() {
        return message;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
