/*
 * Carries the block obstacle stored in this world's traffic simulation data over to the client
 * through update NBT, and sizes the render box from it. writeToUpdateNBT looks up the obstacle
 * registered at this block's position and encodes it under the tag "obstacle_data_object".
 * loadFromUpdateNBT decodes that same tag into clientBlockObstacle, which getRenderBoundingBox
 * then reads.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.ObstacleBlockObstacleDataObject;

public class ObstacleTileEntity extends TSTileEntity {


    /**
     * Set only by loadFromUpdateNBT and stays null until a decodable update arrives; an update
     * without data leaves the previous value in place.
     */
    public ObstacleBlockObstacle clientBlockObstacle;

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        if (getWorld() == null) {
            return;
        }

        // With no obstacle at this position nothing is written, so the receiving side gets no data
        // object.
        ObstacleBlockObstacle obstacle = TrafficSimulation.get(getWorld()).getData().getBlockObstacles().get(getPosition());
        if (obstacle == null) {
            return;
        }

        writeDataObjectToNBT(nbt, new ObstacleBlockObstacleDataObject(obstacle), "obstacle_data_object");
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        ObstacleBlockObstacleDataObject data = readDataObjectFromNBT(nbt, ObstacleBlockObstacleDataObject.class, "obstacle_data_object");
        if (data != null) {
            clientBlockObstacle = data.toObstacleBlockObstacle();
        }
    }

    @Override
    public String getName() {
        return "obstacle";
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        BlockPos pos = getPosition();

        // The box extends size in every direction from the block's corner, e.g. greatestExtend 3
        // at (10,5,10) gives (7,2,7) to (13,8,13); before any obstacle arrives it falls back to 1.
        double size = clientBlockObstacle != null ? clientBlockObstacle.greatestExtend() : 1;
        return new AxisAlignedBB(pos.getX() - size, pos.getY() - size, pos.getZ() - size, pos.getX() + size, pos.getY() + size, pos.getZ() + size);
    }

    @Override
    public Double getViewDistance() {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_FUNCTIONAL.get();
    }
}
