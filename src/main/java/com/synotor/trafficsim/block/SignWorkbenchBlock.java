/*
 * A directional workbench block that always has a SignWorkbenchTileEntity holding at most one sign
 * item. On the server, sneak-using it with a sign in hand moves the sign into the workbench, and
 * sneak-using it with an empty hand takes the stored item back. A plain use sends that player a
 * PacketUpdateSign with the stored sign's data and the workbench position, or a chat message and
 * FAIL when no sign is stored. On the client, use does nothing and passes.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.item.ItemSign;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateSign;
import com.synotor.trafficsim.tileentity.SignWorkbenchTileEntity;
import com.synotor.trafficsim.tileentity.pole.SignPoleAttachment;

import javax.annotation.Nullable;

public class SignWorkbenchBlock extends WrapperBlock {
    public SignWorkbenchBlock() {
        super(null);
        setDefaultDirection(WrapperDirection.NORTH);
    }

    @Nullable
    @Override
    public WrapperTileEntity createTileEntity() {
        return new SignWorkbenchTileEntity();
    }

    @Override
    public boolean hasTileEntity(WrapperBlockState state) {
        return true;
    }

    @Override
    public WrapperActionResult use(WrapperBlockState blockState, WrapperWorld world, BlockPos pos, WrapperPlayer player) {
        // All item moves and packets happen on the server; returning PASS on the client keeps the
        // two sides from both changing the workbench.
        if (world.isClientSide) return WrapperActionResult.PASS;
        WrapperTileEntity tileEntity = world.getBlockEntity(pos);
        // Any other tile entity, or none, falls through to PASS at the end.
        if (tileEntity != null && tileEntity instanceof SignWorkbenchTileEntity) {
            SignWorkbenchTileEntity signWorkbenchTileEntity = (SignWorkbenchTileEntity) tileEntity;
            WrapperItemStack mainHandItem = player.getMainHandItem();
            if (player.isShiftKeyDown()) {
                if (tileEntity != null && tileEntity instanceof SignWorkbenchTileEntity) {
                    if (mainHandItem != null && mainHandItem.getItem() instanceof ItemSign) { // Give TE sign item
                        // The workbench holds one sign, so if it is already occupied the call
                        // returns FAIL and the player keeps the sign in hand.
                        if (signWorkbenchTileEntity.getSignItem() == null) {
                            signWorkbenchTileEntity.setSignItem(mainHandItem);
                            // Clearing the hand makes this a move rather than a copy, so the sign
                            // exists in only one place.
                            player.setMainHandItem(null);
                        } else {
                            return WrapperActionResult.FAIL;
                        }
                    } else if (mainHandItem == null || (mainHandItem.isEmpty() && signWorkbenchTileEntity.getSignItem() != null)) { // Take from TE
                        // With a null hand this runs even when the workbench is empty, and the
                        // hand is then set to the stored null.
                        player.setMainHandItem(signWorkbenchTileEntity.getSignItem());
                        signWorkbenchTileEntity.setSignItem(null);
                    }
                }
            } else {
                if (tileEntity != null && tileEntity instanceof SignWorkbenchTileEntity) {
                    if (signWorkbenchTileEntity.getSignItem() == null) {
                        // The player is told why the use failed instead of getting an empty editor
                        // packet.
                        player.sendMessage("You must first insert a sign.");
                        return WrapperActionResult.FAIL;
                    }
                }
                SignPoleAttachment poleAttachment = ItemSign.signDataFrom(signWorkbenchTileEntity.getSignItem());
                // The packet goes only to the interacting player and carries the decoded sign
                // data, which may be null, plus this workbench's position.
                TSNetwork.sendTo(new PacketUpdateSign(poleAttachment != null ? poleAttachment : null, tileEntity.getPosition()), player);
            }
            // Both sneaking branches end here, so sneaking with some other item, or with an empty
            // hand while the workbench is empty, still reports SUCCESS without changing anything.
            return WrapperActionResult.SUCCESS;
        }
        return WrapperActionResult.PASS;
    }

    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // The workbench faces the direction given by the placement context.
        return getDefaultBlockState().setDirection(context.direction);
    }
}
