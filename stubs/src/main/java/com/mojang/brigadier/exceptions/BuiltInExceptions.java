// Stand-in for Mojang brigadier (com.mojang.brigadier.exceptions.BuiltInExceptions): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/** Plain English texts for the dispatcher's errors, used until the game installs its own. */
public class BuiltInExceptions implements BuiltInExceptionProvider {
    private final DynamicCommandExceptionType wrongWord = new DynamicCommandExceptionType(word -> new LiteralMessage("The word here should be " + word));
    private final SimpleCommandExceptionType noSuchCommand = new SimpleCommandExceptionType(new LiteralMessage("No such command"));
    private final SimpleCommandExceptionType badArgument = new SimpleCommandExceptionType(new LiteralMessage("This argument does not fit the command"));
    private final SimpleCommandExceptionType noSpace = new SimpleCommandExceptionType(new LiteralMessage("A space must follow the argument"));
    private final DynamicCommandExceptionType unreadable = new DynamicCommandExceptionType(why -> new LiteralMessage("The command could not be read: " + why));

    @Override public DynamicCommandExceptionType literalIncorrect() { return wrongWord; }
    @Override public SimpleCommandExceptionType dispatcherUnknownCommand() { return noSuchCommand; }
    @Override public SimpleCommandExceptionType dispatcherUnknownArgument() { return badArgument; }
    @Override public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return noSpace; }
    @Override public DynamicCommandExceptionType dispatcherParseException() { return unreadable; }
}
