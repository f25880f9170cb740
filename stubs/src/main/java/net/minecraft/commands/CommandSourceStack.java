// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.CommandSourceStack): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Who runs a command: where feedback goes, the level, the permission level and the entity (if any).
 * Built for a player ({@link #forPlayer}: feedback to the player's sendSystemMessage, level 4) or for
 * the server console ({@link #forServer}: feedback printed to standard output, level 4).
 */
public class CommandSourceStack {
    private final CommandSource source;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel, String textName, Component displayName,
            MinecraftServer server, @Nullable Entity entity) {
        this(source, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel, String textName, Component displayName,
            MinecraftServer server, @Nullable Entity entity, boolean silent) {
        this.source = source;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** The source of a command a player typed: op level 4, feedback to the player's chat. */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        return new CommandSourceStack(player::m_213846_, level, 4, player.m_7755_().getString(), player.m_7755_(), level.m_7654_(), player);
    }

    /** The server's own source (MinecraftServer.createCommandSourceStack): the overworld, level 4, feedback on the console. */
    public static CommandSourceStack forServer(MinecraftServer server) {
        return new CommandSourceStack(CommandSource.CONSOLE, server.m_129783_(), 4, "Server", Component.m_237113_("Server"), server, null);
    }

    /** hasPermission(int) */
    public boolean m_6761_(int level) {
        return this.permissionLevel >= level;
    }

    /** getLevel() */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getEntity() */
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    /** sendSuccess(Supplier, allowLogging): the message goes to the source unless it is silent or takes no success messages. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        if (source.m_6999_() && !silent) {
            source.m_213846_(message.get());
        }
    }

    /** sendFailure(Component): shown in red to the source unless it is silent or takes no failures. */
    public void m_81352_(Component message) {
        if (source.m_7028_() && !silent) {
            source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }
}
