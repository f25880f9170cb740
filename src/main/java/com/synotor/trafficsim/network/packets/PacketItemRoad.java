/*
 * Carries road segment properties in both directions. The server sends them so the client can open
 * the properties editor. The client sends the edited values back, and the server stores them on
 * the road segment item held in the main hand.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemRoadSegment;
import com.synotor.trafficsim.simulation.pathing.RoadSegmentProperties;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadSegmentPropertiesDataObject;

import java.io.IOException;

import javax.annotation.Nullable;

public class PacketItemRoad implements IPacket {

    /**
     * Serialized as a RoadSegmentPropertiesDataObject, and converted back to RoadSegmentProperties
     * only when the client opens the screen.
     */
    public RoadSegmentPropertiesDataObject properties;

    public PacketItemRoad() {  }

    public PacketItemRoad(RoadSegmentProperties properties) {
        this.properties = new RoadSegmentPropertiesDataObject(properties);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        try {
            properties.encode(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        try {
            // A read failure leaves properties null, so the handler's later use of it has nothing
            // to work with.
            properties = new RoadSegmentPropertiesDataObject(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (!toServer) {
            ClientData.SCREEN_MANAGER.openRoadSegmentPropertiesScreen(properties.toRoadSegmentProperties());
        } else {
            WrapperItemStack itemInHand = sender.getMainHandItem();

            // The properties are saved only when the main-hand item is an ItemRoadSegment.
            // Otherwise the packet is ignored, and the serialized bytes replace any earlier value
            // under the road_properties tag.
            if (itemInHand != null && itemInHand.getItem() instanceof ItemRoadSegment) {
                WrapperCompountNBT nbt = itemInHand.getOrCreateTag();
                try {
                    nbt.putByteArray("road_properties", TSDataObject.toByteArray(properties));
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
}
