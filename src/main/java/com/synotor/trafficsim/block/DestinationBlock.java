/*
 * Traffic node block for destinations: each placed block gets a new DestinationTileEntity, and its
 * copy tag is "destination". Subclasses in this package swap in their own tile entity and tag.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.trafficsim.item.RendersNodes;
import com.synotor.trafficsim.tileentity.DestinationTileEntity;

import javax.annotation.Nullable;

@RendersNodes
public class DestinationBlock extends TrafficNodeBlock {
    public DestinationBlock() {
        super();
    }

    @Nullable
    @Override
    public WrapperTileEntity createTileEntity() {
        return new DestinationTileEntity();
    }

    public String getCopyTag() {
        return "destination";
    }
}
