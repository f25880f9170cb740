/*
 * Carries a block obstacle's data in both directions. On the server, if ItemEditor.canEdit allows
 * the sender, each setting is copied onto the simulation's obstacle at that block position, which
 * is created first if absent. The obstacle is then marked changed and handed with the data object
 * to the simulation's save and update queue. On the client, the obstacle is stored on the
 * ObstacleTileEntity at that position when there is one, and the edit screen is opened for it.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.tileentity.ObstacleTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.ObstacleBlockObstacleDataObject;

import java.io.IOException;

import javax.annotation.Nullable;

public class PacketUpdateBlockObstacle implements IPacket {

    public ObstacleBlockObstacleDataObject obstacleDataObject;

    public PacketUpdateBlockObstacle() { }

    public PacketUpdateBlockObstacle(ObstacleBlockObstacle blockObstacle) {
        this.obstacleDataObject = new ObstacleBlockObstacleDataObject(blockObstacle);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        try {
            // An IOException is only printed, so encode returns normally with a partly written
            // buffer.
            obstacleDataObject.encode(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        try {
            // A failed read leaves obstacleDataObject null, which handle then rejects.
            obstacleDataObject = new ObstacleBlockObstacleDataObject(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        // Handling stops with an exception instead of working on missing data.
        if (obstacleDataObject == null)
            throw new NullPointerException("ObstacleBlockObstacleDataObject is null.");

        // Builds a separate obstacle from the packet data, and both branches read their values
        // from it.
        ObstacleBlockObstacle packetObstacle = obstacleDataObject.toObstacleBlockObstacle();

        if (toServer) {
            if (!ItemEditor.canEdit(sender)) return;
            WrapperWorld world = sender.getWorld();
            TrafficSimulation simulation = TrafficSimulation.get(world);
            // The server keys obstacles by block position and updates the existing one in place
            // instead of replacing it with the packet's object.
            ObstacleBlockObstacle obstacle = simulation.createBlockObstacleIfAbsent(packetObstacle.getBlockPosition());

            obstacle.setControllableId(packetObstacle.getControllableId());
            obstacle.setOffset(packetObstacle.getOffset());
            obstacle.setType(packetObstacle.getType());
            obstacle.setTextures(packetObstacle.getTextures());
            obstacle.setCollisionBoxes(packetObstacle.getCollisionBoxes());
            obstacle.setState(packetObstacle.getState());

            // Marked changed only after all setters have run, so the saved and queued state
            // includes every field.
            obstacle.setChanged();

            // The data object is passed along with the updated obstacle.
            simulation.saveAndAddToUpdateQueue(obstacle, obstacleDataObject);
        }
        else {
            WrapperTileEntity tileEntity = ClientHelper.getWorld().getBlockEntity(packetObstacle.getBlockPosition());
            // If no ObstacleTileEntity is there, nothing is stored, but the edit screen below
            // still opens.
            if (tileEntity instanceof ObstacleTileEntity)
                ((ObstacleTileEntity) tileEntity).clientBlockObstacle = packetObstacle;

            ClientData.SCREEN_MANAGER.openEditBlockObstacleScreen(packetObstacle);
        }
    }
}
