/*
 * Base for world renderers that link their origin to lists of block positions. It extends the
 * packet format after the base class's data with a count of lists, then for each list its size and
 * its positions. The encode and _decode methods must keep this same order.
 */
package com.synotor.trafficsim.client.render.worldrenderers;

import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;

import java.util.ArrayList;
import java.util.List;

public abstract class PosConnectorWorldRenderer extends WorldRenderer {

    protected List<List<BlockPos>> positions;

    public PosConnectorWorldRenderer(BlockPos origin) {
        super(origin);
        // Starts empty so a renderer built by the reflective decoder has a list before _decode
        // replaces it.
        this.positions = new ArrayList<>();
    }

    public PosConnectorWorldRenderer(BlockPos origin, List<List<BlockPos>> positions) {
        super(origin);
        this.positions = positions;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        super.encode(buffer);
        buffer.writeInt(positions.size());
        for(List<BlockPos> list : positions) {
            buffer.writeInt(list.size());
            for(BlockPos b : list)
                buffer.writeBlockPos(b);
        }
    }

    @Override
    protected void _decode(PacketBuffer buffer) {
        List<List<BlockPos>> positions = new ArrayList<>();
        int positionsSize = buffer.readInt();
        for(int i = 0; i < positionsSize; i++) {
            List<BlockPos> list = new ArrayList<>();
            int listSize = buffer.readInt();
            for(int j = 0; j < listSize; j++)
                list.add(buffer.readBlockPos());
            positions.add(list);
        }
        // Replaces the list wholesale, and a zero count gives an empty list, which the shown
        // subclasses treat as nothing to draw.
        this.positions = positions;
    }
}
