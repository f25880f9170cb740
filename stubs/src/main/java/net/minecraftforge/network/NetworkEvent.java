// Stand-in for Forge 47 (net.minecraftforge.network.NetworkEvent): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;

/** A mod message arriving; its {@link Context} is what the message handler gets. */
public class NetworkEvent extends Event {
    /**
     * How a message arrived: its direction, the sending player (messages to the server only) and
     * the receiving side's work queue. Work enqueued here runs on the receiving side's thread of
     * work right after the handler returns, in order.
     */
    public static class Context {
        private final NetworkDirection networkDirection;
        @Nullable
        private final ServerPlayer sender;
        private final List<Runnable> work = new ArrayList<>();
        private boolean packetHandled;

        public Context(Connection netHandler, NetworkDirection networkDirection, @Nullable ServerPlayer sender) {
            this.networkDirection = networkDirection;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return networkDirection;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            return ParallelDispatchEvent.enqueueWork(work, runnable);
        }

        /** The player who sent a message to the server; null on the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the enqueued work (called by the channel after the handler). */
        public void runWork() {
            ParallelDispatchEvent.runWork(work);
        }
    }
}
