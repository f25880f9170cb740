/*
 * Pairs a block's registry name and position with a cached data object and a swappable draw
 * callback, so a block's extra rendering can be sent as bytes and rebuilt. encode writes the name,
 * the position, then the data object's own payload. decode reads the name and position back and
 * passes the remaining bytes to the block registered under that name, which builds the instance.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.block.ExtendedRendererBlock;
import com.synotor.trafficsim.client.preview.CachedTSDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.function.BiConsumer;

public class ExtendedRenderer<S extends TSDataObject, T> {

    private final String blockRegistryName;
    private final BlockPos blockPos;
    private final CachedTSDataObject<S, T> dataObject;
    /**
     * Starts as a no-op so render does nothing until setRenderer supplies a callback.
     */
    private BiConsumer<Renderer, CachedTSDataObject<S, T>> renderer = (r, obj) -> {
    };

    public ExtendedRenderer(String blockRegistryName, BlockPos blockPos, CachedTSDataObject<S, T> dataObject) {
        this.blockRegistryName = blockRegistryName;
        this.blockPos = blockPos;
        this.dataObject = dataObject;
    }

    public void render(Renderer renderer) {
        this.renderer.accept(renderer, dataObject);
    }

    public void encode(DataCoder coder) throws IOException {
        coder.writeUTF(blockRegistryName);
        coder.writeBlockPos(blockPos);
        // The write order must match decode: name and position first, then the payload the block
        // reads.
        dataObject.getDataObject().encode(coder);
    }

    public static ExtendedRenderer decode(DataCoder coder) throws IOException {
        String name = coder.readUTF();
        BlockPos blockPos = coder.readBlockPos();

        // The cast throws ClassCastException if the name resolves to a block that is not an
        // ExtendedRendererBlock.
        ExtendedRendererBlock block = (ExtendedRendererBlock) WrapperBlock.byRegistryName(name);
        return block.decodeExtendedRenderer(coder, name, blockPos);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ExtendedRenderer<S, T> setRenderer(BiConsumer<Renderer, CachedTSDataObject<S, T>> renderer) {
        this.renderer = renderer;
        return this;
    }
    public BlockPos getBlockPos() {
        return blockPos;
    }

}
