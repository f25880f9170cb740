/*
 * Carries an optional sign attachment, made of a sign name and text labels, together with a block
 * position, in either direction. The server side writes the attachment into the item held by the
 * sign workbench at that position. The client side opens the sign workbench GUI for it. encode and
 * decode must keep the same field order: a presence flag, then the name and labels if present,
 * then the position.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.SignData;
import com.synotor.trafficsim.tileentity.SignWorkbenchTileEntity;
import com.synotor.trafficsim.tileentity.pole.SignPoleAttachment;
import com.synotor.trafficsim.util.math.Color4f;

import java.util.ArrayList;
import java.util.List;

public class PacketSignWorkbench implements IPacket {

    /**
     * May be null; a leading boolean on the wire records whether it is present.
     */
    public SignPoleAttachment signPoleAttachment;
    public BlockPos pos;

    public PacketSignWorkbench() { }

    public PacketSignWorkbench(SignPoleAttachment signPoleAttachment, BlockPos pos) {
        this.signPoleAttachment = signPoleAttachment;
        this.pos = pos;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        // The presence flag lets decode skip the whole attachment block and still read pos in the
        // right place.
        buffer.writeBoolean(signPoleAttachment != null);
        if(signPoleAttachment != null) {
            buffer.writeUTF(signPoleAttachment.getSignName());
            // The label count is written first so decode knows how many label records follow.
            buffer.writeInt(signPoleAttachment.getTextLabels().size());
            for (SignData.TextLabel textLabel : signPoleAttachment.getTextLabels()) {
                buffer.writeUTF(textLabel.text);
                // The colour travels as a single RGB int and is rebuilt with new Color4f(int) on
                // the other side.
                buffer.writeInt(textLabel.textColor.getRGBInt());
                buffer.writeFloat(textLabel.scale);
                buffer.writeFloat(textLabel.rotation);
                // x and y are written as single bytes, so only values that fit in a byte survive
                // the round trip.
                buffer.writeByte(textLabel.x);
                buffer.writeByte(textLabel.y);
            }
        }
        // Always written last, whether or not an attachment was sent.
        buffer.writeBlockPos(pos);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        if(buffer.readBoolean()) {
            String signName = buffer.readUTF();
            List<SignData.TextLabel> textLabels = new ArrayList<>();
            int textLabelsSize = buffer.readInt();
            for(int i = 0; i < textLabelsSize; i++) {
                SignData.TextLabel textLabel = new SignData.TextLabel();
                textLabel.text = buffer.readUTF();
                textLabel.textColor = new Color4f(buffer.readInt());
                textLabel.scale = buffer.readFloat();
                textLabel.rotation = buffer.readFloat();
                textLabel.x = buffer.readByte();
                textLabel.y = buffer.readByte();
                textLabels.add(textLabel);
            }
            signPoleAttachment = new SignPoleAttachment(signName, textLabels);
        }
        pos = buffer.readBlockPos();
    }

    @Override
    public void handle(WrapperPlayer sender, boolean toServer) {
        if(toServer) {
            WrapperTileEntity tileEntity = sender.getWorld().getBlockEntity(pos);
            // Packets naming a position without a sign workbench block entity are silently
            // dropped.
            if(tileEntity == null || !(tileEntity instanceof SignWorkbenchTileEntity)) return;
            SignWorkbenchTileEntity signWorkbenchTileEntity = (SignWorkbenchTileEntity) tileEntity;
            // With no sign item in the workbench there is nothing to write the sign data into.
            if(signWorkbenchTileEntity.getSignItem() == null) return;
            WrapperCompountNBT nbt = signWorkbenchTileEntity.getSignItem().getOrCreateTag();
            // The attachment is stored under the "sign" key of the item's tag, replacing any
            // earlier value.
            nbt.put("sign", signPoleAttachment.createPoleAttachmentNBT());
            signWorkbenchTileEntity.getSignItem().setTag(nbt);
            signWorkbenchTileEntity.setChanged();
            // After marking the block entity changed, a block update is sent so clients see the
            // altered item.
            sender.getWorld().sendBlockUpdated(pos, signWorkbenchTileEntity.getBlockState(), signWorkbenchTileEntity.getBlockState(), 2);
        } else {
            // When no attachment was sent, the GUI opens with a fresh empty SignPoleAttachment.
            ClientData.openSignWorkbenchGui(signPoleAttachment != null ? signPoleAttachment : new SignPoleAttachment(), pos);
        }
    }
}
