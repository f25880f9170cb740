/*
 * Carries a copy-tool configuration from client to server and stores it on the sender's held copy
 * tool. Encoding and decoding are delegated to CopyToolInfo, and on the server handle writes its
 * NBT under "copy_tool_info" and sets or clears the "schematics" flag.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.item.CopyToolInfo;
import com.synotor.trafficsim.item.ItemCopyTool;

import javax.annotation.Nullable;

public class PacketCopyTool implements IPacket
{
    public CopyToolInfo copyToolInfo;

    /**
     * Leaves copyToolInfo null, so decode must run before handle or encode use it.
     */
    public PacketCopyTool()
    {

    }

    public PacketCopyTool(CopyToolInfo copyToolInfo)
    {
        this.copyToolInfo = copyToolInfo;
    }

    @Override
    public void encode(PacketBuffer buffer)
    {
        copyToolInfo.encode(buffer);
    }

    @Override
    public void decode(PacketBuffer buffer)
    {
        copyToolInfo = CopyToolInfo.decode(buffer);
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer)
    {
        // The packet is only applied on the server side.
        if(!toServer)
            return;

        WrapperItemStack itemInHand = sender.getMainHandItem();
        // Nothing is written unless the main hand holds an ItemCopyTool.
        if(itemInHand == null || !(itemInHand.getItem() instanceof ItemCopyTool))
            return;

        WrapperCompountNBT tag = itemInHand.getOrCreateTag();
        tag.put("copy_tool_info", copyToolInfo.createNBT());
        // The flag is removed rather than set to false, so its absence means not a schematic.
        if(copyToolInfo.isSchematic())
        {
            tag.putBoolean("schematics", true);
        }else tag.remove("schematics");
    }
}
