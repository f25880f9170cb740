// Stand-in for Minecraft 1.20.1 (net.minecraft.server.MinecraftServer): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The game server: its levels, players, commands and world folder. */
public abstract class MinecraftServer {
    protected final Path worldDir;
    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    protected final PlayerList playerList = new PlayerList(this);
    @Nullable
    protected Commands commands;
    protected int tickCount;

    protected MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** overworld() */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels() */
    public Iterable<ServerLevel> m_129785_() {
        return new ArrayList<>(levels.values());
    }

    /** getPlayerList() */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getWorldPath(LevelResource): ROOT gives "<world folder>/." as in the game */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.getId());
    }

    /** getCommands() */
    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack(): the server console (overworld, level 4) */
    public CommandSourceStack m_129893_() {
        return CommandSourceStack.forServer(this);
    }

    /** A player leaves: PlayerLoggedOutEvent, then the player is taken off the list and out of its level. */
    public void logoutPlayer(ServerPlayer player) {
        if (!playerList.m_11314_().contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.remove(player);
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }
}
