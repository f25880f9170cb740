/*
 * Syncs a display's configuration, held as a DisplayDataObject that also carries its position, in
 * both directions. The server accepts it only from players allowed to edit. It applies the
 * configuration to the display block entity at that position, stops any running program, marks the
 * entity changed and sends a block update. The client applies it locally and then opens the edit
 * screen for that display.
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
import com.synotor.trafficsim.tileentity.display.DisplayTileEntity;
import com.synotor.trafficsim.tileentity.display.WrapperDisplay;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DisplayDataObject;

import java.io.IOException;

import javax.annotation.Nullable;

public class PacketUpdateDisplay implements IPacket {
    public DisplayDataObject displayDataObject;

    public PacketUpdateDisplay() {}

    public PacketUpdateDisplay(WrapperDisplay display) {
        this.displayDataObject = new DisplayDataObject(display);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        try {
            displayDataObject.encode(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        try {
            this.displayDataObject = new DisplayDataObject(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (toServer && !ItemEditor.canEdit(sender)) return;
        WrapperWorld world = toServer ? sender.getWorld() : ClientHelper.getWorld();
        // With no world, for example on a client without one loaded, the packet does nothing.
        if (world == null) return;

        WrapperTileEntity tileEntity = world.getBlockEntity(displayDataObject.position);
        // Nothing happens when the position holds no display block entity, such as after the block
        // was removed.
        if (tileEntity != null && tileEntity instanceof DisplayTileEntity displayTileEntity) {
            displayTileEntity.setWrapperDisplay(this.displayDataObject.toWrapperDisplay());
            if (toServer) {
                // The configuration just set replaces whatever program was running; stopping it
                // comes before the entity is marked changed and clients are notified.
                displayTileEntity.stopRunningProgram();

                displayTileEntity.setChanged();
                world.sendBlockUpdated(displayDataObject.position, displayTileEntity.getBlockState(), displayTileEntity.getBlockState(), 2);
            } else {
                ClientData.SCREEN_MANAGER.openEditDisplayScreen(displayTileEntity);
            }
        }
    }
}
