/*
 * Moves YieldData between the sides: a client-bound packet opens the yield connector screen with
 * it, and a server-bound packet stores it on the yield connector item the sender holds in the main
 * hand.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemYieldConnector;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldData;

import javax.annotation.Nullable;

public class PacketYieldConnector implements IPacket {

    public YieldData yieldData;

    public PacketYieldConnector() {}

    public PacketYieldConnector(YieldData yieldData) {
        this.yieldData = yieldData;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        yieldData.encode(buffer);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        yieldData = YieldData.decode(buffer);
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (!toServer) {
            ClientData.SCREEN_MANAGER.openYieldConnectorScreen(yieldData);
        } else {
            WrapperItemStack itemInHand = sender.getMainHandItem();
            // Only a yield connector in the main hand is written to; any other item leaves the
            // packet without effect.
            if (itemInHand == null || !(itemInHand.getItem() instanceof ItemYieldConnector)) { return; }
            WrapperCompountNBT nbt = itemInHand.getOrCreateTag();
            // The data goes under "yield_data" and the yield type's predicate state under "state",
            // both in the stack's tag, which getOrCreateTag creates when absent.
            nbt.put("yield_data", yieldData.createNBT());
            nbt.putDouble("state", yieldData.getYieldType().getPredicateState());
        }
    }
}
