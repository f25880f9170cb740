/*
 * Stores a copy of a copyable block inside the tool's item NBT and reads it back for later
 * placing. tryCopyBlock writes a compound under TAG_COPIED_BLOCK holding the block's registry
 * name, its copy data serialized to bytes, and the mod version. getDataFromCopyTool turns that
 * compound back into the name and a decoded TSDataObject, and useOn and blockFromItem build on it,
 * wiping the tag when decoding throws. getPlaceBlockState and mergeOffsets are static helpers that
 * shape the block state and transform used when a copy is placed. A block has to be copied before
 * useOn reports success.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.block.CopyableBlock;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSModState;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

@RendersNodes
public class ItemCopyTool extends WrapperItem {

    /**
     * Key of the compound inside the tool's tag that holds the copy. getDataFromCopyTool,
     * tryCopyBlock and getHoverText all read or write under it.
     */
    public static final String TAG_COPIED_BLOCK = "copied_block";

    public ItemCopyTool() {
        super(null);
    }

    @Override
    public WrapperActionResult useOn(WrapperItemUseContext context) {
        // The client answers SUCCESS without looking at the tag, so only the server checks for a
        // copy and sends the message.
        if (context.world.isClientSide) {
            return WrapperActionResult.SUCCESS;
        }
        Tuple2d<String, TSDataObject> copyDataTuple;
        try {
            copyDataTuple = getDataFromCopyTool(context.itemInHand.getTag());
        } catch (Exception e) {
            e.printStackTrace();
            context.itemInHand.setTag(new WrapperCompountNBT()); // reset tag
            copyDataTuple = null;
        }
        // Null covers a missing tag, a missing copied_block entry, an unknown or non-copyable
        // block, and an empty data array.
        if (copyDataTuple == null) {
            context.player.sendMessage(TextBuilder.of(TextColor.RED).text("You must first copy a block!").toMCString());
            return WrapperActionResult.FAIL;
        }
        return WrapperActionResult.SUCCESS;
    }

    /**
     * Whether the player holds a copy tool in the main hand that is set to schematics: the
     * "schematics" flag that PacketCopyTool keeps on the tool while its info is set to schematic.
     */
    public static boolean canDoSchematics(WrapperPlayer player) {
        WrapperItemStack itemInHand = player.getMainHandItem();
        if (itemInHand == null || !(itemInHand.getItem() instanceof ItemCopyTool)) {
            return false;
        }
        WrapperCompountNBT tag = itemInHand.getTag();
        return tag != null && tag.getBoolean("schematics");
    }

    @Nullable
    public static Tuple2d<String, TSDataObject> getDataFromCopyTool(WrapperCompountNBT copyToolNBT) throws Exception {
        if (copyToolNBT != null && copyToolNBT.contains(TAG_COPIED_BLOCK)) {
            String blockName = copyToolNBT.getCompound(TAG_COPIED_BLOCK).getString("block_registry_name");
            copyToolNBT.getCompound(TAG_COPIED_BLOCK).getString("mod_version");
            WrapperBlock block = WrapperBlock.byRegistryName(blockName);
            // The data format belongs to the block, so only a block found by that name that is a
            // CopyableBlock can decode it.
            if (block != null && block instanceof CopyableBlock) {
                CopyableBlock copyableBlock = (CopyableBlock) block;
                byte[] data = copyToolNBT.getCompound(TAG_COPIED_BLOCK).getByteArray("data");
                // An empty array counts as no copy, so decodeCopyData is never handed a stream
                // with no bytes.
                if (data.length > 0) {
                    ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
                    DataInputStream inputStream = new DataInputStream(byteInputStream);
                    TSDataObject dataObject = copyableBlock.decodeCopyData(new DataStreamCoder(inputStream, null));
                    return new Tuple2d<>(blockName, dataObject);
                }
                return null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns false when the block is not copyable, when createCopyData yields null, or when
     * serializing throws IOException. In each of those cases copyToolNbt is not touched.
     */
    public boolean tryCopyBlock(TrafficSimulation simulation, WrapperCompountNBT copyToolNbt, WrapperBlockState blockState, BlockPos blockPos) {
        if (!(blockState.getBlock() instanceof CopyableBlock)) {
            return false;
        }
        WrapperCompountNBT copiedBlockNbt = new WrapperCompountNBT();
        TSDataObject copyData = ((CopyableBlock) blockState.getBlock()).createCopyData(simulation, blockState, blockPos);
        if (copyData == null) {
            return false;
        }
        try {
            copiedBlockNbt.putString("block_registry_name", blockState.getBlock().getRegistryName());
            copiedBlockNbt.putByteArray("data", TSDataObject.toByteArray(copyData));
            copiedBlockNbt.putString("mod_version", TSModState.getCurrentModState().version);
            // The compound goes into the tool's tag only after all three entries are built, so a
            // serialization failure leaves any earlier copy as it was.
            copyToolNbt.put(TAG_COPIED_BLOCK, copiedBlockNbt);
            return true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
    }

    @Override
    public List<String> getHoverText(WrapperItemStack itemStack) {
        List<String> lore = new ArrayList<>();
        lore.add("How to use:");
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Left-Click block to copy it.").toMCString());
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Right-Click block of same type to transfer").toMCString());
        lore.add("data or anywhere else to place it.");
        WrapperCompountNBT tag = itemStack.getTag();
        // Only the registry name is read here, not decoded, so the hover text shows the copied
        // block even if its data would fail to decode.
        if (tag != null && tag.contains(TAG_COPIED_BLOCK)) {
            String blockRegistryName = tag.getCompound(TAG_COPIED_BLOCK).getString("block_registry_name");
            lore.add(" ");
            lore.add(TextBuilder.of(TextColor.WHITE).text("Copied block: ").color(TextColor.GREEN).text(blockRegistryName).toMCString());
        }
        return lore;
    }

    /**
     * Returns the block looked up again by the stored name, together with the decoded data.
     * Returns null for no tag, no usable copy, or a decoding failure, and a failure also resets
     * the tag.
     */
    public static Tuple2d<WrapperBlock, TSDataObject> blockFromItem(WrapperItemStack itemStack) {
        if (itemStack.getTag() == null) {
            return null;
        }
        Tuple2d<String, TSDataObject> copyTag;
        try {
            copyTag = getDataFromCopyTool(itemStack.getTag());
        } catch (Exception e) {
            itemStack.setTag(new WrapperCompountNBT()); // reset tag
            return null;
        }
        if (copyTag == null) {
            return null;
        }
        WrapperBlock block = WrapperBlock.byRegistryName(copyTag.getFirst());
        return new Tuple2d<>(block, copyTag.getSecond());
    }

    /**
     * The block's default state turned as stored: the rotation when the block has a default
     * rotation, else the direction when it has a default direction.
     */
    public static WrapperBlockState getPlaceBlockState(WrapperBlock block, int blockRotation, WrapperDirection blockDirection) {
        WrapperBlockState blockState = block.getDefaultBlockState();
        // A block with both a default rotation and a default direction only gets the rotation. A
        // block with neither is returned in its default state.
        if (block.getDefaultRotation() != null) {
            blockState.setRotation(blockRotation);
        } else if (block.getDefaultDirection() != null) {
            blockState.setDirection(blockDirection);
        }
        return blockState;
    }

    /**
     * Four cases. With no copyOffset, the result is a copy of offset. In replace mode, it is a
     * copy of copyOffset. Otherwise it starts from offset, takes scale and vertical mirroring from
     * copyOffset when that is an SMTransform, and takes its rotation unless shift is pressed. For
     * example, with shift held and copyOffset a plain Transform, the result equals offset.
     */
    public static SMTransform mergeOffsets(Transform offset, @Nullable Transform copyOffset, final boolean isShiftPressed, final boolean isCopyToolReplace) {
        if (copyOffset == null) {
            return new SMTransform(offset);
        }
        if (isCopyToolReplace) {
            return new SMTransform(copyOffset);
        }
        SMTransform t = new SMTransform(offset);
        if (copyOffset instanceof SMTransform) {
            t.scale = ((SMTransform) copyOffset).scale;
            t.mirroredVertically = ((SMTransform) copyOffset).mirroredVertically;
        }
        if (!isShiftPressed) {
            t.updateRotation(copyOffset.rotationToVector());
        }
        return t;
    }

}
