/*
 * Groups packets for copying and pasting schematics. CopySchematic goes to the server with a
 * placement position and two corner block positions. The server builds a Schematic from the
 * world's traffic simulation and either returns it in a SendSchematic, which the client passes to
 * its schematic placement helper, or sends the player the failure reason in red. PasteSchematic
 * reuses SendSchematic's encoding to send a schematic to the server, which pastes it when
 * ItemCopyTool.canDoSchematics allows the sender. Paste failures are messaged to the player, and a
 * success plays a level-up sound.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemCopyTool;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.data.Schematic;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.cmf.util.tuples.Tuple2d;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Holds no state and only groups the nested packet classes.
 */
public class PacketSchematic {

    public static class SendSchematic implements IPacket {

        public Schematic schematic;


        public SendSchematic() { }
        public SendSchematic(Schematic schematic) {
            this.schematic = schematic;
        }
        @Override
        public void encode(PacketBuffer buffer) {
            // An IOException is only printed, so encode returns normally with whatever was already
            // written in the buffer.
            try {
                schematic.encode(buffer);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        @Override
        public void decode(PacketBuffer buffer) {
            try {
                // If decoding fails, schematic keeps its previous value, which is null for an
                // instance made with the empty constructor.
                this.schematic = Schematic.decode(buffer);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            // SendSchematic is acted on only on the client.
            if (toServer)
                return;

            ClientData.getPlacementHelper().getSchematicPlacementHelper().setSchematic(schematic);
        }
    }

    public static class CopySchematic implements IPacket {

        public Vector3d placePos;
        public BlockPos firstPos;
        public BlockPos secondPos;


        public CopySchematic() { }

        public CopySchematic(Vector3d placePos, BlockPos firstPos, BlockPos secondPos) {
            this.placePos = placePos;
            this.firstPos = firstPos;
            this.secondPos = secondPos;
        }

        @Override
        public void encode(PacketBuffer buffer) {
            TSNetwork.writeVector3d(placePos, buffer);
            buffer.writeBlockPos(firstPos);
            buffer.writeBlockPos(secondPos);
        }

        @Override
        public void decode(PacketBuffer buffer) {
            placePos = TSNetwork.readVector3d(buffer);
            firstPos = buffer.readBlockPos();
            secondPos = buffer.readBlockPos();
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            // Copying is done only on the server, which builds the schematic from its own
            // simulation data.
            if (!toServer)
                return;

            // The tuple holds either a schematic in its first slot or, when that is null, the
            // reason building failed in its second.
            Tuple2d<Schematic, Schematic.FailReason> schematicTuple = Schematic.from(TrafficSimulation.get(sender.getWorld()), placePos, firstPos, secondPos);
            if (schematicTuple.getFirst() != null)
                TSNetwork.sendTo(new SendSchematic(schematicTuple.getFirst()), sender);
            else
                sender.sendMessage(TextBuilder.of(TextColor.RED).text(schematicTuple.getSecond().getMessage()).toString(true));
        }
    }

    /**
     * Inherits the schematic field and the encode and decode methods, and only changes who acts on
     * the packet and what is done with it.
     */
    public static class PasteSchematic extends SendSchematic {

        public PasteSchematic() { }

        public PasteSchematic(Schematic schematic) {
            super(schematic);
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (!toServer)
                return;

            // A sender who fails this check gets no message and nothing is pasted.
            if (ItemCopyTool.canDoSchematics(sender)) {
                Schematic.FailReason failReason = this.schematic.paste(TrafficSimulation.get(sender.getWorld()));
                // NONE is the only success value, and every other reason is shown to the player.
                if (failReason != Schematic.FailReason.NONE) {
                    sender.sendMessage(TextBuilder.of(TextColor.RED).text(failReason.getMessage()).toString(true));
                }
                else
                    sender.playSoundWorld(MCSound.PLAYER_LEVEL_UP, 1f, 1f);
            }
        }
    }
}
