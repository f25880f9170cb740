/*
 * Packets for a log viewer, each handling both directions through the toServer flag. A client asks
 * the server to open a log by sending OpenLogger with only the global flag. The server picks the
 * global or per-world logger, registers the sender as a viewer and replies with an OpenLogger
 * carrying the current entries, which opens the logger screen on the client. SendEntry then
 * delivers single entries to the client. CloseLogger unregisters the sender on the server.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.LoggerScreen;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.TSLogger;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class PacketLog {

    public static class OpenLogger implements IPacket {

        /**
         * Starts empty because decode appends to it, and a request sent to the server carries no
         * entries.
         */
        public List<TSLogger.Entry> entries = new ArrayList<>();
        public boolean globalLogger;

        public OpenLogger() {
        }

        public OpenLogger(boolean globalLogger) {
            this.globalLogger = globalLogger;
        }

        public OpenLogger(List<TSLogger.Entry> entries, boolean globalLogger) {
            this.entries = entries;
            this.globalLogger = globalLogger;
        }

        @Override
        public void encode(PacketBuffer buffer) {
            // Writes the flag, then the entry count, then each entry; decode reads them back in
            // exactly this order.
            buffer.writeBoolean(this.globalLogger);
            buffer.writeInt(this.entries.size());
            for (TSLogger.Entry e : this.entries) {
                e.encode(buffer);
            }
        }

        @Override
        public void decode(PacketBuffer buffer) {
            this.globalLogger = buffer.readBoolean();
            int entriesSize = buffer.readInt();
            for (int i = 0; i < entriesSize; i++) {
                this.entries.add(TSLogger.Entry.decode(buffer));
            }
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (toServer) {
                // The flag chooses the shared global logger; otherwise the logger of the sender's
                // current world is used.
                TSLogger logger = this.globalLogger ? TSLogger.GLOBAL : TrafficSimulation.get(sender.getWorld()).logger();
                logger.addLogViewer(sender);
                // The reply keeps the same flag and carries a snapshot of the logger's entries at
                // this moment.
                TSNetwork.sendTo(new OpenLogger(logger.getEntries(), this.globalLogger), sender);
            } else {
                ClientData.SCREEN_MANAGER.openLoggerScreen(this.entries);
            }
        }
    }

    public static class CloseLogger implements IPacket {

        @Override
        public void encode(PacketBuffer buffer) {

        }

        @Override
        public void decode(PacketBuffer buffer) {

        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (!toServer) {
                return;
            }
            // The packet carries no flag saying which logger was opened, so the sender is removed
            // from both the global and the world logger.
            TSLogger.GLOBAL.removeLogViewer(sender);
            TrafficSimulation.get(sender.getWorld()).logger().removeLogViewer(sender);
        }
    }

    public static class SendEntry implements IPacket {

        public TSLogger.Entry entry;

        public SendEntry() { }

        public SendEntry(TSLogger.Entry entry) {
            this.entry = entry;
        }

        @Override
        public void encode(PacketBuffer buffer) {
            this.entry.encode(buffer);
        }

        @Override
        public void decode(PacketBuffer buffer) {
            this.entry = TSLogger.Entry.decode(buffer);
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (toServer) {
                return;
            }
            WrapperScreen openScreen = ClientHelper.getScreen();
            // If any other screen is open, the entry is dropped rather than queued.
            if (openScreen instanceof LoggerScreen) {
                ((LoggerScreen) openScreen).addEntry(this.entry);
            }
        }
    }
}
