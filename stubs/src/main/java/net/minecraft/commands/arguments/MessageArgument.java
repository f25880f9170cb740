// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.arguments.MessageArgument): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/** A chat message argument: takes the rest of the input (greedy). */
public class MessageArgument implements ArgumentType<MessageArgument.Message> {
    /** message() */
    public static MessageArgument m_96832_() {
        return new MessageArgument();
    }

    /** getMessage(context, name): the message text as a component. */
    public static Component m_96835_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Message message = context.getArgument(name, Message.class);
        return message.toComponent(context.getSource());
    }

    @Override
    public Message parse(StringReader reader) throws CommandSyntaxException {
        return Message.parseText(reader);
    }

    /** The text read. */
    public static class Message {
        private final String text;

        public Message(String text) {
            this.text = text;
        }

        public Component toComponent(CommandSourceStack source) {
            return Component.m_237113_(text);
        }

        public static Message parseText(StringReader reader) {
            String text = reader.getString().substring(reader.getCursor(), reader.getTotalLength());
            reader.setCursor(reader.getTotalLength());
            return new Message(text);
        }
    }
}
