// Stand-in for Forge 47 (net.minecraftforge.server.command.ConfigCommand): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.server.command;

import java.nio.file.Path;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.config.ModConfig;

/** Forge's /config command: "/config showfile &lt;mod&gt; &lt;type&gt;" tells where a mod's config file is. */
public class ConfigCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("config").then(ShowFile.register()));
    }

    public static class ShowFile {
        static ArgumentBuilder<CommandSourceStack, ?> register() {
            return Commands.m_82127_("showfile")
                    .requires(cs -> cs.m_6761_(0))
                    .then(Commands.m_82129_("mod", ModIdArgument.modIdArgument())
                            .then(Commands.m_82129_("type", EnumArgument.enumArgument(ModConfig.Type.class))
                                    .executes(ShowFile::showFile)));
        }

        private static int showFile(final CommandContext<CommandSourceStack> context) {
            final String modId = context.getArgument("mod", String.class);
            final ModConfig.Type type = context.getArgument("type", ModConfig.Type.class);
            Path file = null;
            for (ModConfig config : ModConfig.getConfigs()) {
                if (config.getModId().equals(modId) && config.getType() == type && config.getFullPath() != null) {
                    file = config.getFullPath();
                }
            }
            if (file != null) {
                final Path f = file;
                // Unlike Forge, which also gives the underlined file name a click event that opens
                // the config file, this stub only underlines the name, so clicking it in chat does
                // nothing.
                context.getSource().m_288197_(() -> Component.m_237110_("commands.config.getwithtype", modId, type,
                        Component.m_237113_(f.getFileName().toString()).m_130940_(ChatFormatting.UNDERLINE)), true);
            } else {
                context.getSource().m_288197_(() -> Component.m_237110_("commands.config.noconfig", modId, type), true);
            }
            return 0;
        }
    }
}
