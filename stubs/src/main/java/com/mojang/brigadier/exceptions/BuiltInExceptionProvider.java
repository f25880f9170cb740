// Stand-in for Mojang brigadier (com.mojang.brigadier.exceptions.BuiltInExceptionProvider): not the real thing. A plain re-creation of what the project and the stand-in call.
package com.mojang.brigadier.exceptions;

/** The errors brigadier itself raises while reading and dispatching. */
public interface BuiltInExceptionProvider {
    SimpleCommandExceptionType readerExpectedInt();

    DynamicCommandExceptionType readerInvalidInt();

    SimpleCommandExceptionType readerExpectedLong();

    DynamicCommandExceptionType readerInvalidLong();

    SimpleCommandExceptionType readerExpectedDouble();

    DynamicCommandExceptionType readerInvalidDouble();

    SimpleCommandExceptionType readerExpectedFloat();

    DynamicCommandExceptionType readerInvalidFloat();

    SimpleCommandExceptionType readerExpectedBool();

    DynamicCommandExceptionType readerInvalidBool();

    SimpleCommandExceptionType readerExpectedEndOfQuote();

    DynamicCommandExceptionType readerInvalidEscape();

    DynamicCommandExceptionType literalIncorrect();

    SimpleCommandExceptionType dispatcherUnknownCommand();

    SimpleCommandExceptionType dispatcherUnknownArgument();

    SimpleCommandExceptionType dispatcherExpectedArgumentSeparator();

    DynamicCommandExceptionType dispatcherParseException();
}
