/*
 * Describes one named command argument. It counts as a string argument only after
 * setStringArgument is called, and that setter returns this so it can be chained after the
 * constructor.
 */
package com.synotor.cmf.commands;

public class CommandArgument
{
    private final String name;
    private boolean isStringArgument = false;

    public CommandArgument(String name)
    {
        this.name = name;
    }

    public CommandArgument setStringArgument()
    {
        this.isStringArgument = true;
        return this;
    }

    public String name()
    {
        return name;
    }

    public boolean isStringArgument()
    {
        return isStringArgument;
    }
}
