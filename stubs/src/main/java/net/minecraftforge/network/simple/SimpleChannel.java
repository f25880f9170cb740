// Stand-in for Forge 47 (net.minecraftforge.network.simple.SimpleChannel): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A mod channel over the in-process connection. Sending encodes the message with its registered
 * encoder behind its one-byte index into a {@link FriendlyByteBuf}; the bytes wait in the receiving
 * side's queue until that side calls {@link #processPending(boolean)} (the server in each server
 * tick, the client in each client tick and after each console line); then they are decoded with the
 * registered decoder and handed to the consumer with a {@link NetworkEvent.Context}. Messages to the
 * server get the player of the server's player list as sender.
 */
public class SimpleChannel {
    private record MessageHandler<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer) {
    }

    private record Pending(SimpleChannel channel, byte[] bytes, NetworkDirection direction, @Nullable Connection connection) {
    }

    private static final Deque<Pending> TO_CLIENT = new ArrayDeque<>();
    private static final Deque<Pending> TO_SERVER = new ArrayDeque<>();

    private final ResourceLocation name;
    private final String protocolVersion;
    private final boolean accepted;
    private final Map<Integer, MessageHandler<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, MessageHandler<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion, boolean accepted) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.accepted = accepted;
    }

    /** Registers a message type under an index (0..255) with its encoder, decoder and handler. */
    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("A message index must be 0 to 255, not " + index);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Index " + index + " of channel " + name + " is taken");
        MessageHandler<MSG> handler = new MessageHandler<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, handler);
        byType.put(messageType, handler);
    }

    /** Sends a message from the client to the server. */
    public <MSG> void sendToServer(MSG message) {
        enqueue(message, NetworkDirection.PLAY_TO_SERVER, null);
    }

    /** Sends a message over a connection (a player's, for PLAY_TO_CLIENT); nothing is sent once it is disconnected. */
    public <MSG> void sendTo(MSG message, Connection manager, NetworkDirection direction) {
        enqueue(message, direction, manager);
    }

    private <MSG> void enqueue(MSG message, NetworkDirection direction, @Nullable Connection connection) {
        if (!accepted) {
            throw new IllegalStateException("Channel " + name + " version " + protocolVersion + " is not accepted on the other side");
        }
        if (connection != null && !connection.m_129536_()) {
            return;
        }
        byte[] bytes = encode(message);
        Deque<Pending> queue = direction.getReceptionSide() == LogicalSide.CLIENT ? TO_CLIENT : TO_SERVER;
        synchronized (SimpleChannel.class) {
            queue.add(new Pending(this, bytes, direction, connection));
        }
    }

    @SuppressWarnings("unchecked")
    private <MSG> byte[] encode(MSG message) {
        MessageHandler<MSG> handler = null;
        for (Class<?> c = message.getClass(); c != null && handler == null; c = c.getSuperclass()) {
            handler = (MessageHandler<MSG>) byType.get(c);
        }
        if (handler == null) {
            throw new IllegalArgumentException("Channel " + name + " has no message type " + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(handler.index());
        handler.encoder().accept(message, buf);
        return buf.toByteArray();
    }

    /**
     * Delivers the messages queued for one side (client or server), in the order they were sent:
     * each is decoded, handled, and the work its handler enqueued is run. Messages sent while
     * delivering wait for the next call.
     */
    public static void processPending(boolean clientSide) {
        Deque<Pending> queue = clientSide ? TO_CLIENT : TO_SERVER;
        List<Pending> batch;
        synchronized (SimpleChannel.class) {
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        for (Pending p : batch) {
            p.channel().deliver(p);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void deliver(Pending pending) {
        FriendlyByteBuf buf = new FriendlyByteBuf(pending.bytes());
        int index = buf.readUnsignedByte();
        MessageHandler handler = byIndex.get(index);
        if (handler == null) {
            System.err.println("Channel " + name + " received a packet with unknown index " + index);
            return;
        }
        Object message = handler.decoder().apply(buf);
        ServerPlayer sender = pending.direction().getReceptionSide() == LogicalSide.SERVER ? serverPlayer() : null;
        NetworkEvent.Context context = new NetworkEvent.Context(pending.connection(), pending.direction(), sender);
        handler.consumer().accept(message, (Supplier<NetworkEvent.Context>) () -> context);
        context.runWork();
    }

    /** The (single) player of the running server, the sender of every client message. */
    @Nullable
    private static ServerPlayer serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        return players.isEmpty() ? null : players.get(0);
    }
}
