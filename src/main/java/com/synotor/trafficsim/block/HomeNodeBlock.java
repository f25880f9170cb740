/*
 * Spawning node block for homes: it creates a HomeNodeTileEntity, uses the copy tag "home_node",
 * and answers inspection with SpawningNodeBlock's shared spawner report. That report chooses its
 * route check from the type of the node at the position, so one method serves both home and
 * spawner blocks.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.item.RendersNodes;
import com.synotor.trafficsim.tileentity.HomeNodeTileEntity;

import java.util.List;

import javax.annotation.Nullable;

@RendersNodes
public class HomeNodeBlock extends SpawningNodeBlock implements InspectableBlock {
    @Nullable
    @Override
    public WrapperTileEntity createTileEntity() {
        return new HomeNodeTileEntity();
    }

    @Override
    public List<String> getInspectMessage(WrapperWorld world, BlockPos blockPos) {
        return getSpawningNodeInspectMessage(world, blockPos);
    }

    @Override
    public String getCopyTag() {
        return "home_node";
    }
}
