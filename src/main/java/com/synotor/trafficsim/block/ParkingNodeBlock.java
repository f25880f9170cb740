/*
 * Destination block for parking spaces: it replaces DestinationBlock's tile entity with a
 * ParkingNodeTileEntity and its copy tag with "parking_node", keeping the rest of
 * DestinationBlock's behaviour.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.trafficsim.item.RendersNodes;
import com.synotor.trafficsim.tileentity.ParkingNodeTileEntity;

import javax.annotation.Nullable;

@RendersNodes
public class ParkingNodeBlock extends DestinationBlock {
    public ParkingNodeBlock() {
        super();
    }

    @Nullable
    @Override
    public WrapperTileEntity createTileEntity() {
        return new ParkingNodeTileEntity();
    }

    @Override
    public String getCopyTag() {
        return "parking_node";
    }
}
