// Stand-in for Forge 47 (net.minecraftforge.server.command.ModIdArgument): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.server.command;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

/** The id of a loaded mod. */
public class ModIdArgument implements ArgumentType<String> {
    private static final DynamicCommandExceptionType INVALID_MOD = new DynamicCommandExceptionType(
            mod -> Component.m_237110_("commands.forge.arguments.invalid.modid", mod));

    public static ModIdArgument modIdArgument() {
        return new ModIdArgument();
    }

    @Override
    public String parse(final StringReader reader) throws CommandSyntaxException {
        final String modId = reader.readUnquotedString();
        if (ModList.get().isLoaded(modId)) {
            return modId;
        }
        throw INVALID_MOD.createWithContext(reader, modId);
    }
}
