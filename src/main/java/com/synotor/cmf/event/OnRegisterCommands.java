/*
 * Turns every command from CommandRegistry into a Brigadier command tree when Forge asks for
 * commands, then also registers Forge's config command. Each command gets a root node named by
 * getCommand, and each of its argument lists becomes one chain of nodes under that root, with an
 * executor only on the last node. Running a chain wraps the source's world and entity, collects
 * the argument values as strings and calls execute. It then reports the result message and returns
 * 1 on success or 0 otherwise.
 */
package com.synotor.cmf.event;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.synotor.cmf.commands.Command;
import com.synotor.cmf.commands.CommandArgument;
import com.synotor.cmf.commands.CommandRegistry;
import com.synotor.cmf.commands.CommandResult;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.world.WrapperWorld;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.command.ConfigCommand;

@Mod.EventBusSubscriber(modid = "commonmodfoundation")
public class OnRegisterCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {

        for(Command cmd : CommandRegistry.getCommands()) {
            // The root is gated by a requires check on the source with the value 2. Brigadier
            // applies a root's requirement to every branch beneath it.
            LiteralArgumentBuilder<CommandSourceStack> literalargumentbuilder = Commands.m_82127_(cmd.getCommand()).requires((command) -> command.m_6761_(2));

            for (int h = 0; h < cmd.getArguments().size(); h++) {

                // Each entry of getArguments is one complete argument sequence, so a command with
                // two entries gets two separate branches from the root.
                CommandArgument[] args = cmd.getArguments().get(h);

                // Holds the builders for every argument except the last. They are linked only
                // after the last one has its executor, because Brigadier's then builds the child
                // node immediately, so each child must be complete first.
                ArgumentBuilder[] pending = new ArgumentBuilder[args.length];
                ArgumentBuilder<CommandSourceStack, ?> lastBuilder = null;
                for (int i = 0; i < args.length; i++) {
                    CommandArgument commandArgument = args[i];
                    Object argumentBuilder;
                    // String arguments are built with MessageArgument and read back through it at
                    // execution. All other arguments are fixed words whose value is their own
                    // name.
                    if (commandArgument.isStringArgument()) {
                        argumentBuilder = Commands.m_82129_(commandArgument.name(), MessageArgument.m_96832_());
                    } else {
                        argumentBuilder = Commands.m_82127_(commandArgument.name());
                    }
                    if (i+1 < args.length) {
                        pending[i] = (ArgumentBuilder) argumentBuilder;
                    } else {
                        // Only the last node of a sequence executes, so typing just part of a
                        // sequence does not run this branch.
                        ArgumentBuilder<CommandSourceStack, ?> execution = ((ArgumentBuilder) argumentBuilder).executes(command -> {
                            WrapperWorld world = WrapperWorld.get(((CommandSourceStack) command.getSource()).m_81372_());
                            // With no world, the entity is null. A Player source is wrapped as a
                            // player, and any other source entity goes through wrapEntity.
                            WrapperEntity entity = world != null ? (((CommandSourceStack) command.getSource()).m_81373_() != null && ((CommandSourceStack) command.getSource()).m_81373_() instanceof Player ? world.wrapPlayer((Player) ((CommandSourceStack) command.getSource()).m_81373_()) : world.wrapEntity(((CommandSourceStack) command.getSource()).m_81373_())) : null;
                            // Holds one string per argument in declared order. For the fixed words
                            // reload and all, the array is {"reload", "all"}.
                            String[] argumentsAsString = new String[args.length];
                            for (int j = 0; j < args.length; j++) {
                                CommandArgument argument = args[j];
                                if (argument.isStringArgument()) {
                                    argumentsAsString[j] = MessageArgument.m_96835_(command, argument.name()).getString();
                                } else {
                                    argumentsAsString[j] = argument.name();
                                }
                            }

                            CommandResult result = cmd.execute(entity, world, argumentsAsString);
                            // A null message sends nothing. Success and failure messages go
                            // through different calls on the source.
                            if (result.message != null) {
                                if (result.success) {
                                    ((CommandSourceStack) command.getSource()).m_288197_(() -> Component.m_237113_(result.message), true);
                                } else {
                                    ((CommandSourceStack) command.getSource()).m_81352_(Component.m_237113_(result.message));
                                }
                            }

                            // Brigadier takes the returned int as the command's result: 1 for
                            // success and 0 for failure.
                            return result.success ? 1 : 0;
                        });
                        ArgumentBuilder node = execution;
                        // Links from the leaf upward. For args [a, b, c], c gets the executor,
                        // then b.then(c) and a.then(b) run, and the root receives a.
                        for (int k = i - 1; k >= 0; k--) {
                            node = pending[k].then(node);
                        }
                        literalargumentbuilder.then(node);
                    }
                }
            }
            // Registered once per command, after all of its argument sequences are attached to the
            // root.
            event.getDispatcher().register(literalargumentbuilder);
        }

        // Forge's config command is added on the same dispatcher after the registry's commands.
        ConfigCommand.register(event.getDispatcher());

    }

}
