package com.synotor.cmf.commands;

import javax.annotation.Nullable;

/**
 * What a Command reports back: OnRegisterCommands sends the message as success or failure
 * feedback to the command source (nothing when it is null) and returns 1 or 0 to Brigadier.
 */
public class CommandResult
{
    @Nullable
    public final String message;
    public final boolean success;

    /**
     * A result without a message.
     */
    public CommandResult(boolean success)
    {
        this(null, success);
    }

    public CommandResult(@Nullable String message, boolean success)
    {
        this.message = message;
        this.success = success;
    }
}
