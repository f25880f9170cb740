// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.Commands): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The server's command dispatcher. Commands are added by the listeners of RegisterCommandsEvent
 * (posted by the server once it has built this object). performPrefixedCommand runs one command
 * line and reports syntax errors and failures to the source, as the game does.
 */
public class Commands {
    static {
        CommandSyntaxException.BUILT_IN_EXCEPTIONS = new BrigadierExceptions();
    }

    /** Which server kinds a command is for. */
    public enum CommandSelection {
        ALL(true, true),
        DEDICATED(false, true),
        INTEGRATED(true, false);

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
        }
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection) {
    }

    /** getDispatcher() */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return this.dispatcher;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return m_82094_();
    }

    /** performPrefixedCommand(source, command): runs the line with a leading "/" removed; returns the command's result, 0 on failure. */
    public int m_230957_(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        return m_242674_(this.dispatcher.parse(command, source), command);
    }

    public int performPrefixedCommand(CommandSourceStack source, String command) {
        return m_230957_(source, command);
    }

    /** performCommand(parse, command) */
    public int m_242674_(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            return this.dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(fromMessage(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                MutableComponent context = Component.m_237119_().m_130940_(ChatFormatting.GRAY);
                if (cursor > 10) {
                    context.m_130946_("...");
                }
                context.m_130946_(e.getInput().substring(Math.max(0, cursor - 10), cursor));
                if (cursor < e.getInput().length()) {
                    context.m_7220_(Component.m_237113_(e.getInput().substring(cursor)).m_130944_(ChatFormatting.RED, ChatFormatting.UNDERLINE));
                }
                context.m_7220_(Component.m_237115_("command.context.here").m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
                source.m_81352_(context);
            }
        } catch (Exception e) {
            System.err.println("'/" + command + "' threw an exception");
            e.printStackTrace();
            source.m_81352_(Component.m_237115_("command.failed"));
        }
        return 0;
    }

    /** literal(String) */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument(String, ArgumentType) */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    private static Component fromMessage(Message message) {
        return message instanceof Component c ? c : Component.m_237113_(message.getString());
    }
}
