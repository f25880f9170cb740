/*
 * Sends a model exhibit's position and settings between client and server. The server accepts it
 * only from players allowed to edit. It applies the settings to the exhibit block entity at that
 * position, flags it to refresh and marks it changed. The client applies the same settings locally
 * and opens the exhibit edit screen.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.tileentity.ModelExhibitTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.ModelExhibitDataObject;

import javax.annotation.Nullable;

public class PacketUpdateModelExhibit implements IPacket {
    /**
     * Written before the data object, so decode must read it first.
     */
    public BlockPos position;
    public ModelExhibitDataObject dataObject;

    public PacketUpdateModelExhibit() {}

    public PacketUpdateModelExhibit(ModelExhibitTileEntity exhibitTileEntity) {
        this.position = exhibitTileEntity.getPosition();
        this.dataObject = new ModelExhibitDataObject(exhibitTileEntity);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeBlockPos(this.position);
        // Any exception while encoding the settings is printed and swallowed rather than passed to
        // the caller.
        try {
            this.dataObject.encode(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        this.position = buffer.readBlockPos();
        try {
            this.dataObject = new ModelExhibitDataObject(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (toServer && !ItemEditor.canEdit(sender)) return;
        WrapperWorld world = toServer ? sender.getWorld() : ClientHelper.getWorld();
        // Without a world there is nothing to update.
        if (world == null) return;
        WrapperTileEntity tileEntity = world.getBlockEntity(this.position);
        // A missing block entity, or one of another type, at the position makes the packet do
        // nothing.
        if (tileEntity != null && tileEntity instanceof ModelExhibitTileEntity) {
            ModelExhibitTileEntity exhibitTileEntity = (ModelExhibitTileEntity) tileEntity;
            this.dataObject.applyToTileEntity(exhibitTileEntity);
            if (toServer) {
                // Server only: requests an exhibit refresh and marks the entity changed; the
                // client path just opens its screen after applying the data.
                exhibitTileEntity.setRefreshExhibit();
                exhibitTileEntity.setChanged();
            } else {
                ClientData.SCREEN_MANAGER.openEditModelExhibitScreen(exhibitTileEntity);
            }
        }
    }
}
