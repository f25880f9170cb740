// Stand-in for Forge 47 (net.minecraftforge.server.command.EnumArgument): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.server.command;

import java.util.Arrays;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.network.chat.Component;

/** A constant of an enum, by name. */
public class EnumArgument<T extends Enum<T>> implements ArgumentType<T> {
    private final Class<T> enumClass;
    private final DynamicCommandExceptionType invalidEnum;

    public static <R extends Enum<R>> EnumArgument<R> enumArgument(Class<R> enumClass) {
        return new EnumArgument<>(enumClass);
    }

    private EnumArgument(final Class<T> enumClass) {
        this.enumClass = enumClass;
        this.invalidEnum = new DynamicCommandExceptionType(
                found -> Component.m_237110_("commands.forge.arguments.enum.invalid", Arrays.toString(enumClass.getEnumConstants()), found));
    }

    /**
     * Parsing works as in Forge, but Forge's EnumArgument also suggests the enum's constants for
     * tab completion, while this stub offers no suggestions.
     */
    @Override
    public T parse(final StringReader reader) throws CommandSyntaxException {
        String name = reader.readUnquotedString();
        try {
            return Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            throw invalidEnum.createWithContext(reader, name);
        }
    }
}
