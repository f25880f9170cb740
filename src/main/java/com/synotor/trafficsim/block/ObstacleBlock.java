/*
 * Ties a block position to a traffic obstacle held in the TrafficSimulation data and keyed by
 * BlockPos. Breaking or exploding the block removes that entry on the server and notifies
 * neighbours; a redstone signal from a neighbour turns the obstacle off. The copy methods snapshot
 * an obstacle into a data object, decode one from a stream, and write one onto the obstacle at a
 * target position, then save and queue the result. Placement preview and placement state go to the
 * client placement helper.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.tileentity.ObstacleTileEntity;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.ObstacleBlockObstacleDataObject;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nullable;

public class ObstacleBlock extends WrapperBlock implements CopyableBlock {

    public ObstacleBlock() {
        super(null);
    }

    @Override
    public void onBlockBreak(WrapperWorld world, BlockPos blockPos, WrapperBlockState blockState, WrapperPlayer player) {
        // Breaking and exploding share one removal path, so both clear the simulation entry in the
        // same way.
        onBlockGetDestroyed(world, blockPos);
    }

    @Override
    public void neighborChanged(WrapperBlockState blockState, WrapperWorld world, BlockPos blockPos) {
        // Obstacle state lives in the server-side simulation, so the client does nothing here.
        if (world.isClientSide) {
            return;
        }

        boolean powered = world.hasNeighborSignal(blockPos);

        // A position with no registered obstacle has nothing to toggle.
        ObstacleBlockObstacle obstacle = TrafficSimulation.get(world).getData().getBlockObstacles().get(blockPos);
        if (obstacle == null) {
            return;
        }
        // The enabled flag is the inverse of power and is re-read on every neighbour change. A
        // powered block disables the obstacle, and removing the signal enables it again.
        obstacle.getState().setEnabled(!powered);
        // A fresh data object is built after the change, so the saved and queued copy holds the
        // new enabled state.
        TrafficSimulation.get(world).saveAndAddToUpdateQueue(obstacle, new ObstacleBlockObstacleDataObject(obstacle));
    }

    @Override
    public void onExplode(WrapperWorld world, BlockPos blockPos) {
        onBlockGetDestroyed(world, blockPos);
    }

    private void onBlockGetDestroyed(WrapperWorld world, BlockPos blockPos) {
        // Removal runs only on the server, but neighbours are updated on both sides.
        if (!world.isClientSide) {
            TrafficSimulation.get(world).removeBlockObstacle(blockPos);
        }
        world.updateNeighborsAt(blockPos, this);
    }

    @Override
    public boolean isInvisible() {
        return true;
    }

    @Override
    public boolean hasTileEntity(WrapperBlockState state) {
        return true;
    }

    @Override
    @Nullable
    public WrapperTileEntity createTileEntity() {
        return new ObstacleTileEntity();
    }

    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext useContext) {
        return this.getDefaultBlockState();
    }

    @Override
    public TSDataObject createCopyData(TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos) {
        ObstacleBlockObstacle obstacle = simulation.getData().getBlockObstacles().get(blockPos);
        if (obstacle != null) {
            return new ObstacleBlockObstacleDataObject(obstacle);
        }
        // With no obstacle at the position there is nothing to copy, so the caller gets null.
        return null;
    }

    @Override
    public TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException {
        return new ObstacleBlockObstacleDataObject(coder);
    }

    @Override
    public boolean applyCopyData(TSDataObject dataObject, TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier) {
        // This reuses an obstacle already at the position or creates one. A null result means
        // nothing is applied, and the method reports false.
        ObstacleBlockObstacle obstacle = simulation.createBlockObstacleIfAbsent(blockPos);
        if (obstacle == null) {
            return false;
        }
        // createCopyData and decodeCopyData both build this data type, which this cast relies on.
        ObstacleBlockObstacleDataObject obstacleData = (ObstacleBlockObstacleDataObject) dataObject;
        // Fields are copied one by one onto the registered target, so the obstacle object stored
        // at blockPos stays the same instance.
        ObstacleBlockObstacle copyObstacle = obstacleData.toObstacleBlockObstacle();
        obstacle.setControllableId(copyObstacle.getControllableId());
        obstacle.setState(copyObstacle.getState());
        // The modifier runs first, then yRotation is normalized to 0..360. No block rotation is
        // handed to applyCopyData, so none is taken off here.
        SMTransform newOffset = offsetModifier.apply(copyObstacle.getOffset());
        newOffset.yRotation = MathUtil.yawTo360(newOffset.yRotation);
        obstacle.setOffset(newOffset);
        // A copied obstacle without a type leaves the target's current type in place.
        if (copyObstacle.getType() != null) {
            obstacle.setType(copyObstacle.getType());
        }
        obstacle.setTexture(copyObstacle.getTexture());
        obstacle.setCollisionBoxes(copyObstacle.getCollisionBoxes());
        // The obstacle is marked changed before a snapshot of it is saved and queued.
        obstacle.setChanged();
        simulation.saveAndAddToUpdateQueue(obstacle, new ObstacleBlockObstacleDataObject(obstacle));
        return true;
    }

    @Override
    public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
        // The copy data may be null, for example when nothing was copied.
        ClientData.getPlacementHelper().tryRenderObstaclePreview(renderer, copyData);
    }

    @Override
    public PlaceState getPlaceState() {
        return ClientData.getPlacementHelper().createOffsetBlockRotationPlaceState();
    }

    @Override
    @Nullable
    public String getPreviewBlockRegistryName() {
        // The preview uses this block's own registry name.
        return getRegistryName();
    }
}
