// Stand-in for Mojang brigadier (com.mojang.brigadier.exceptions.BuiltInExceptionProvider): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.exceptions;

/** The errors the stand-in's dispatcher raises itself; the game installs its own texts for them. */
public interface BuiltInExceptionProvider {
    DynamicCommandExceptionType literalIncorrect();

    SimpleCommandExceptionType dispatcherUnknownCommand();

    SimpleCommandExceptionType dispatcherUnknownArgument();

    SimpleCommandExceptionType dispatcherExpectedArgumentSeparator();

    DynamicCommandExceptionType dispatcherParseException();
}
