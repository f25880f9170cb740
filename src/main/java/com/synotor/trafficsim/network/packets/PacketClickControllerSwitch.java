/*
 * Server-side handler for a player pressing a named switch on a controller block. The packet
 * carries the controller position and switch id, is ignored on the client, and is dropped unless
 * the player is near enough, the block is a controller and the controller has a type.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;

import javax.annotation.Nullable;

public class PacketClickControllerSwitch implements IPacket {

    public BlockPos controllerPos;
    public String switchId;

    public PacketClickControllerSwitch() {
    }

    public PacketClickControllerSwitch(BlockPos controllerPos, String switchId) {
        this.controllerPos = controllerPos;
        this.switchId = switchId;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeBlockPos(controllerPos);
        buffer.writeUTF(switchId);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        controllerPos = buffer.readBlockPos();
        switchId = buffer.readUTF();
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (!toServer) return;

        // The client clicks only switches of controllers closer than its reach (3.0) + 10 to the player's block
        // (ClientData.getClickedSwitch); 1.5 more, as the game allows for block use, for where the server has the player.
        if (controllerPos.distSqr(sender.blockPosition()) > 14.5 * 14.5) return;

        WrapperWorld world = sender.getWorld();
        WrapperTileEntity tileEntity = world.getBlockEntity(controllerPos);
        // The block may have been broken or replaced since the click, so anything other than a
        // controller tile entity is ignored.
        if (!(tileEntity instanceof ControllerTileEntity)) return;

        ControllerTileEntity controllerTileEntity = (ControllerTileEntity) tileEntity;

        // A controller without a type has no switches to act on, so the press is dropped before
        // onSwitchPressed.
        if (controllerTileEntity.getOrCreateController().getControllerType() == null) return;

        controllerTileEntity.onSwitchPressed(switchId);
    }
}
