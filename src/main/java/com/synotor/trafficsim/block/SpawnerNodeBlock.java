/*
 * Spawning node block for vehicle spawners: it creates a SpawnerNodeTileEntity, uses the copy tag
 * "spawner_node", and answers inspection with SpawningNodeBlock's shared report. That report
 * checks this type with a random parking-space or destination route search instead of a home
 * journey.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.item.RendersNodes;
import com.synotor.trafficsim.tileentity.SpawnerNodeTileEntity;

import java.util.List;

import javax.annotation.Nullable;

@RendersNodes
public class SpawnerNodeBlock extends SpawningNodeBlock implements InspectableBlock {
    @Nullable
    @Override
    public WrapperTileEntity createTileEntity() {
        return new SpawnerNodeTileEntity();
    }

    @Override
    public List<String> getInspectMessage(WrapperWorld world, BlockPos blockPos) {
        return getSpawningNodeInspectMessage(world, blockPos);
    }

    @Override
    public String getCopyTag() {
        return "spawner_node";
    }
}
