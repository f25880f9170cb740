/*
 * Base for commands. A subclass names itself through getCommand, lists its accepted argument sets
 * with registerArgument, and implements execute, whose executor and world may be null. Each
 * registerArgument call appends one array, so a command can offer several alternative argument
 * lists.
 */
package com.synotor.cmf.commands;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.world.WrapperWorld;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public abstract class Command
{
    private List<CommandArgument[]> arguments = new ArrayList<>();

    public abstract CommandResult execute(@Nullable WrapperEntity executor, @Nullable WrapperWorld world, String[] args);

    protected void registerArgument(CommandArgument... arguments)
    {
        this.arguments.add(arguments);
    }

    /**
     * Returns the internal list itself, so changes made by a caller affect the command's
     * registered arguments.
     */
    public List<CommandArgument[]> getArguments()
    {
        return arguments;
    }

    public abstract String getCommand();
}
