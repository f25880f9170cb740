/*
 * Traffic node block for merge points that creates a new MergingNodeTileEntity for each block. Its
 * copy tag is null, unlike DestinationBlock and its subclasses, which return fixed tags.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.trafficsim.item.RendersNodes;
import com.synotor.trafficsim.tileentity.MergingNodeTileEntity;

import javax.annotation.Nullable;

@RendersNodes
public class MergingNodeBlock extends TrafficNodeBlock {
    public MergingNodeBlock() {
        super();
    }

    @Nullable
    @Override
    public WrapperTileEntity createTileEntity() {
        return new MergingNodeTileEntity();
    }

    public String getCopyTag() {
        return null;
    }
}
