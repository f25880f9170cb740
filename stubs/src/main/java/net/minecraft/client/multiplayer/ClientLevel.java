// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientLevel): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

/** The client's copy of the level; the server's changes reach it through ServerLevel.syncToClient. */
public class ClientLevel extends Level {
    private final Connection connection = new Connection(PacketFlow.CLIENTBOUND);
    private final ChunkSource chunkSource = new ChunkSource() { };
    @Nullable
    private LocalPlayer localPlayer;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The client's end of the connection (passed to BlockEntity.onDataPacket). */
    public Connection connection() {
        return connection;
    }

    @Nullable
    public LocalPlayer localPlayer() {
        return localPlayer;
    }

    public void addPlayer(LocalPlayer player) {
        this.localPlayer = player;
        addEntity(player);
    }

    /** A server entity's copy arrives. */
    public boolean addEntityFromServer(Entity entity) {
        return addEntity(entity);
    }

    /** addFreshEntity: as LevelWriter's default, the client's level adds nothing of its own; its entities are the server's copies */
    @Override
    public boolean m_7967_(Entity entity) {
        return false;
    }

    public void removeEntityById(int id, Entity.RemovalReason reason) {
        Entity e = m_6815_(id);
        if (e != null) e.m_142687_(reason);
    }

    /** entitiesForRendering() */
    public Iterable<Entity> m_104735_() {
        return allEntities();
    }

    /** A block state from the server (as the game's block update packet: setBlock with flags 19). */
    public void receiveBlockState(BlockPos pos, BlockState state) {
        m_7731_(pos, state, 19);
    }

    /**
     * One client tick of the level (called by Minecraft.tick): LevelTickEvent START, time, entities, the client-side
     * block-entity tickers, LevelTickEvent END.
     */
    public void tickClient() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, this, () -> true));
        tickTime();
        tickEntities();
        tickBlockEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, this, () -> true));
    }

    @Nullable
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public ChunkSource m_7726_() {
        return chunkSource;
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> l = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e instanceof AbstractClientPlayer) l.add((AbstractClientPlayer) e);
        }
        return l;
    }

    @Override
    public String toString() {
        return "ClientLevel";
    }
}
