/*
 * Marks a block or item that can draw a placement preview, and finds the one a player holds.
 * getHeldPreviewable looks at the main-hand item in a fixed order: a block item whose block is
 * previewable, then the copy tool's stored block, then the item itself. Only the copy-tool path
 * returns saved data with the previewable.
 */
package com.synotor.trafficsim.client.preview;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.item.ItemCopyTool;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import javax.annotation.Nullable;

public interface Previewable {
    /**
     * Returns null for a null player, for a copy tool whose stored block is missing or not
     * previewable, and for any other item that is not previewable. The copy-tool branch always
     * returns, so the item-level check never applies to it.
     */
    static Tuple2d<Previewable, TSDataObject> getHeldPreviewable(@Nullable WrapperPlayer player){
        if (player == null) return null;
        WrapperItemStack itemStack = player.getMainHandItem();
        WrapperItem item = itemStack.getItem();
        if (item.isBlockItem() && item.getBlock() instanceof Previewable){
            return new Tuple2d<>((Previewable)item.getBlock(), null);
        }
        if (item instanceof ItemCopyTool){
            Tuple2d<WrapperBlock, TSDataObject> block = ItemCopyTool.blockFromItem(itemStack);
            if (block != null && block.getFirst() instanceof Previewable){
                return new Tuple2d<>((Previewable)block.getFirst(), block.getSecond());
            }
            return null;
        }
        if (item instanceof Previewable){
            return new Tuple2d<>((Previewable)item, null);
        }
        return null;
    }

    @Nullable
    default String getPreviewBlockRegistryName(){
        return null;
    }

    void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject dataObject);

    /**
     * The default null means no placement rules, so callers must handle null.
     */
    default PlaceState getPlaceState(){
        return null;
    }
}
