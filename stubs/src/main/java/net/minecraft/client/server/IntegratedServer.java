// Stand-in for Minecraft 1.20.1 (net.minecraft.client.server.IntegratedServer): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.client.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The single-player server inside the client, with one overworld in <gameDir>/saves/world: a flat world of stone
 * up to y=63, the player spawning at 0.5, 64, 0.5. The world is saved as gzip-compressed binary NBT
 * (level.dat: times and the player; region/blocks.dat: changed blocks and block entities).
 */
public class IntegratedServer extends MinecraftServer {
    @Nullable
    private ClientLevel clientLevel;

    public IntegratedServer(Path gameDir) {
        super(gameDir.resolve("saves").resolve("world"));
    }

    /**
     * Starts: the current server is set, ServerAboutToStartEvent, the overworld is created (LevelEvent.Load) and its
     * saved blocks loaded, then the commands are built (RegisterCommandsEvent).
     */
    public void startServer() {
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        ServerLevel overworld = new ServerLevel(this, Level.f_46428_);
        levels.put(Level.f_46428_, overworld);
        CompoundTag data = readLevelData();
        overworld.setGameAndDayTime(data.m_128454_("GameTime"), data.m_128454_("DayTime"));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        try {
            overworld.load(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load the world in " + worldDir, e);
        }
        commands = new Commands(Commands.CommandSelection.INTEGRATED);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_(), Commands.CommandSelection.INTEGRATED));
    }

    private CompoundTag readLevelData() {
        File f = worldDir.resolve("level.dat").toFile();
        if (!f.isFile()) return new CompoundTag();
        try {
            return NbtIo.readCompressed(f).m_128469_("Data");
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + f, e);
        }
    }

    /**
     * Logs a player in: the server's ServerPlayer (its saved data, if any), the client's level and LocalPlayer set
     * into Minecraft, PlayerLoggedInEvent, then the world is sent to the client copy.
     */
    public ServerPlayer loginPlayer(String name) {
        ServerLevel overworld = m_129783_();
        ServerPlayer player = new ServerPlayer(this, overworld, name);
        player.m_7678_(0.5D, Level.GROUND_TOP + 1, 0.5D, 0.0F, 0.0F);
        CompoundTag data = readLevelData();
        if (data.m_128425_("Player", 10)) player.load(data.m_128469_("Player"));
        playerList.add(player);
        overworld.addNewPlayer(player);

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel client = new ClientLevel(Level.f_46428_);
        client.setGameAndDayTime(overworld.m_46467_(), overworld.getDayTime());
        this.clientLevel = client;
        minecraft.f_91073_ = client;
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(client));
        LocalPlayer local = new LocalPlayer(client, name);
        local.setId(player.m_19879_());
        local.setUUID(player.m_20148_());
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        minecraft.f_91074_ = local;
        minecraft.f_91072_ = new MultiPlayerGameMode(minecraft);
        client.addPlayer(local);

        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        overworld.sendInitialChunks(client);
        overworld.syncToClient(client);
        return player;
    }

    /** Copies the server's changes to the client's level (block states, block-entity packets, entities). */
    public void syncClient() {
        for (ServerLevel level : m_129785_()) level.syncToClient(clientLevel);
    }

    /**
     * One server tick: ServerTickEvent START; for each level LevelTickEvent START, the level's tick (time, entities,
     * block-entity tickers), LevelTickEvent END; ServerTickEvent END; then the messages queued for the server, and
     * the changes go to the client.
     */
    public void tickServer() {
        ++tickCount;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        for (ServerLevel level : m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, () -> true));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
        SimpleChannel.processPending(false);
        syncClient();
    }

    /** Saves the world: blocks and block entities, times and the player (LevelEvent.Save for each level). */
    public void saveAll() {
        try {
            Files.createDirectories(worldDir);
            for (ServerLevel level : m_129785_()) {
                level.save(worldDir);
                MinecraftForge.EVENT_BUS.post(new LevelEvent.Save(level));
            }
            CompoundTag data = new CompoundTag();
            ServerLevel overworld = m_129783_();
            data.m_128356_("GameTime", overworld.m_46467_());
            data.m_128356_("DayTime", overworld.getDayTime());
            if (!playerList.m_11314_().isEmpty()) {
                data.m_128365_("Player", playerList.m_11314_().get(0).saveWithoutId(new CompoundTag()));
            }
            CompoundTag root = new CompoundTag();
            root.m_128365_("Data", data);
            NbtIo.writeCompressed(root, worldDir.resolve("level.dat").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save the world in " + worldDir, e);
        }
    }

    /** Stops: ServerStoppingEvent, the world is saved, the players leave, the levels unload. */
    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveAll();
        for (ServerPlayer p : new java.util.ArrayList<>(playerList.m_11314_())) logoutPlayer(p);
        for (ServerLevel level : m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        if (clientLevel != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(clientLevel));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
