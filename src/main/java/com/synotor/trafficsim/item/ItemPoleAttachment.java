/*
 * Places pole attachments on the server when this item is used on a pole block. Each subclass
 * turns the held stack into an attachment through createPoleAttachment. useOn then hands that
 * attachment to the clicked pole's attach method with the clicked face. If the attach succeeds, a
 * non-creative player's stack is reduced by one and a block update is sent for the pole's
 * position.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.trafficsim.block.PoleBlock;
import com.synotor.trafficsim.tileentity.pole.PoleAttachment;

public abstract class ItemPoleAttachment extends WrapperItem {
    public ItemPoleAttachment() {
        super(null);
    }

    @Override
    public WrapperActionResult useOn(WrapperItemUseContext context) {
        // Client-side clicks pass, so attaching and item use happen only on the server.
        if (context.world.isClientSide) return WrapperActionResult.PASS;

        WrapperBlockState clickedBlockState = context.world.getBlockState(context.position);
        if (!(clickedBlockState.getBlock() instanceof PoleBlock)) return WrapperActionResult.PASS;
        PoleBlock poleBlock = (PoleBlock) clickedBlockState.getBlock();
        WrapperDirection direction = context.clickedFace;
        WrapperItemStack itemInHand = context.itemInHand;
        if (itemInHand == null) return WrapperActionResult.PASS;

        PoleAttachment poleAttachment = createPoleAttachment(itemInHand);
        // SUCCESS is still returned when the attachment is null or attach refuses it, so any
        // server-side click on a pole counts as handled.
        if (poleAttachment != null && poleBlock.attach(context.world, context.position, direction, poleAttachment)) {
            // Creative players keep the stack. Others have the used stack reduced by one item.
            if (!context.player.isInCreativeMode()) {
                itemInHand.setCount(itemInHand.getCount() - 1);
            }
            // The state is read again after attach so the update sends the pole's current state.
            WrapperBlockState newBlockState = context.world.getBlockState(context.position);
            context.world.sendBlockUpdated(context.position, newBlockState, newBlockState, 2);
        }

        return WrapperActionResult.SUCCESS;
    }

    /**
     * Returning null makes the click attach nothing and leaves the stack untouched.
     */
    public abstract PoleAttachment createPoleAttachment(WrapperItemStack item);

    @Override
    public boolean allowBlockUseWhenSneaking() {
        return true;
    }
}
