// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.BrigadierExceptions): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.BuiltInExceptionProvider;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;

/** The dispatcher's errors as translatable texts of the game (see Language); installed by {@link Commands}. */
public class BrigadierExceptions implements BuiltInExceptionProvider {
    private final DynamicCommandExceptionType wrongWord = new DynamicCommandExceptionType(v -> Component.m_237110_("argument.literal.incorrect", v));
    private final SimpleCommandExceptionType noSuchCommand = new SimpleCommandExceptionType(Component.m_237115_("command.unknown.command"));
    private final SimpleCommandExceptionType badArgument = new SimpleCommandExceptionType(Component.m_237115_("command.unknown.argument"));
    private final SimpleCommandExceptionType noSpace = new SimpleCommandExceptionType(Component.m_237115_("command.expected.separator"));
    private final DynamicCommandExceptionType unreadable = new DynamicCommandExceptionType(v -> Component.m_237110_("command.exception", v));

    @Override public DynamicCommandExceptionType literalIncorrect() { return wrongWord; }
    @Override public SimpleCommandExceptionType dispatcherUnknownCommand() { return noSuchCommand; }
    @Override public SimpleCommandExceptionType dispatcherUnknownArgument() { return badArgument; }
    @Override public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return noSpace; }
    @Override public DynamicCommandExceptionType dispatcherParseException() { return unreadable; }
}
