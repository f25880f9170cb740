/*
 * Carries a speaker's state, held as a WrapperSpeakerDataObject, and applies it to the speaker
 * block entity at the stored position. Going to the server, handle checks that the sender may
 * edit, sets the speaker on the block entity, marks it changed and sends a block update. Going to
 * the client, it sets the same state and then opens the edit-speaker screen.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperSpeaker;
import com.synotor.trafficsim.tileentity.speaker.SpeakerTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperSpeakerDataObject;

import java.io.IOException;

import javax.annotation.Nullable;

public class PacketUpdateSpeaker implements IPacket {

    public WrapperSpeakerDataObject speaker;

    /**
     * Used on the receiving side; speaker stays null until decode fills it.
     */
    public PacketUpdateSpeaker() {}

    public PacketUpdateSpeaker(WrapperSpeaker speaker) {
        // Converts the live speaker into the data-object form that encode writes.
        this.speaker = new WrapperSpeakerDataObject(speaker);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        try {
            speaker.encode(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        try {
            speaker = new WrapperSpeakerDataObject(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        // Edit permission is only checked for server-bound packets.
        if (toServer && !ItemEditor.canEdit(sender)) return;
        // sender is only used on the server path, so a null sender is fine for client-bound
        // packets.
        WrapperWorld world = toServer ? sender.getWorld() : ClientHelper.getWorld();
        if (world == null) { return; }
        WrapperTileEntity tileEntity = world.getBlockEntity(speaker.position);
        // The position may hold another block, or none, by the time the packet arrives; then
        // nothing is applied.
        if (tileEntity == null || !(tileEntity instanceof SpeakerTileEntity)) { return; }
        SpeakerTileEntity speakerTileEntity = (SpeakerTileEntity)tileEntity;
        speakerTileEntity.setSpeaker(speaker.toTLCControllable());
        if (toServer) {
            // Marking the block entity changed lets the new speaker state be saved, and the block
            // update sends it out so other viewers see it.
            speakerTileEntity.setChanged();
            world.sendBlockUpdated(speakerTileEntity.getPosition(), speakerTileEntity.getBlockState(), speakerTileEntity.getBlockState(), 2);
        } else {
            ClientData.SCREEN_MANAGER.openEditSpeakerScreen(speakerTileEntity);
        }
    }
}
