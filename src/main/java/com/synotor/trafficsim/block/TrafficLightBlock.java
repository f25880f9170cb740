/*
 * Defines a traffic light block whose simulation state is kept in a TrafficSimulation, keyed by
 * block position, next to a TrafficLightTileEntity. On the server, placing the block registers a
 * new TrafficLight and breaking it removes that light. Copying captures the light as a
 * TrafficLightDataObject. Applying a copy takes the light's appearance and offset from the copy
 * but its current bulb state from the simulation. It then keeps the block's lit property in step
 * with that state, saves the light and queues it for an update.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.item.RendersNodes;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightDataObject;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nullable;

@RendersNodes
public class TrafficLightBlock extends WrapperBlock implements CopyableBlock {

    public TrafficLightBlock() {
        super(null);
        // The block starts facing NORTH and unlit. Placement sets the rotation from the placer and
        // always resets lit to false.
        setDefaultDirection(WrapperDirection.NORTH);
        setDefaultRotation(0);
        setDefaultLit(false);
    }

    @Override
    public void onBlockBreak(WrapperWorld world, BlockPos blockPos, WrapperBlockState blockState, WrapperPlayer player) {
        // Registration and removal happen only on the server, so the client world never touches
        // the simulation.
        if (world.isClientSide) {
            return;
        }
        TrafficSimulation simulation = TrafficSimulation.get(world);
        simulation.removeTrafficLight(blockPos);
    }

    @Override
    public void onBlockPlace(WrapperBlockState blockState, WrapperWorld world, BlockPos blockPos) {
        if (world.isClientSide) {
            return;
        }
        TrafficSimulation simulation = TrafficSimulation.get(world);
        simulation.addTrafficLight(new TrafficLight(blockPos));
    }

    @Override
    public boolean hasTileEntity(WrapperBlockState state) {
        return true;
    }

    @Nullable
    @Override
    public WrapperTileEntity createTileEntity() {
        return new TrafficLightTileEntity();
    }

    @Override
    public boolean isInvisible() {
        return true;
    }

    @Override
    public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
        // Rotation comes from WrapperBlock.getBlockRotationFrom, not from the 16-step formula the
        // other blocks use.
        return getDefaultBlockState().setRotation(WrapperBlock.getBlockRotationFrom(context.rotation)).setLit(false);
    }

    @Override
    public TSDataObject createCopyData(TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos) {
        // Copy data comes from the simulation's light at this position, not from the tile entity,
        // and is null when no light is registered there.
        TrafficLight trafficLight = simulation.getTrafficLight(blockPos);
        if (trafficLight != null) {
            return new TrafficLightDataObject(trafficLight);
        }
        return null;
    }

    @Override
    public TSDataObject decodeCopyData(DataStreamCoder coder) throws IOException {
        return new TrafficLightDataObject(coder);
    }

    @Override
    public boolean applyCopyData(TSDataObject data, TrafficSimulation simulation, WrapperBlockState blockState, BlockPos blockPos, Function<Transform, SMTransform> offsetModifier) {
        // If the target block has no light registered in the simulation, one is created and added
        // first. This means a copy can always be applied, and the method always returns true.
        TrafficLight trafficLight = simulation.getTrafficLight(blockPos);
        if (trafficLight == null) {
            trafficLight = new TrafficLight(blockPos);
            simulation.addTrafficLight(trafficLight);
        }
        // The bulb state is found from the simulation before anything is copied. Only appearance
        // and offset come from the copy, so a pasted light shows what the simulation currently
        // gives it.
        TrafficLightState currentState = trafficLight.findState(simulation);

        TrafficLight trafficLightData = ((TrafficLightDataObject) data).createTrafficLightIfAbsent();
        trafficLight.setState(currentState);
        trafficLight.setCanvasMap(trafficLightData.getCanvasMap());
        trafficLight.setType(trafficLightData.getType());
        trafficLight.setTexture(trafficLightData.getTexture());
        // The copied offset is set first and then passed through offsetModifier. Reversing the two
        // calls would transform the target's old offset and then overwrite it.
        trafficLight.setOffset(trafficLightData.getOffset());
        trafficLight.setOffset(offsetModifier.apply(trafficLight.getOffset()));
        // The block is written back only when its lit property differs from whether any bulb in
        // the current state is active. For example, a block that is unlit while a bulb is on
        // becomes lit.
        if (blockState.isLit() != currentState.isAnyBulbActive()) {
            blockState = blockState.setLit(currentState.isAnyBulbActive());
            simulation.getWorld().setBlock(blockPos, blockState, -1);
        }

        // Saves a new data object for the updated light, marks the save data dirty and queues the
        // light, so the change is both stored and picked up by the simulation's update queue.
        simulation.getSaveData().addData(new TrafficLightDataObject(trafficLight));
        simulation.getSaveData().setDirty();
        simulation.addToUpdateQueue(trafficLight);
        return true;
    }

    @Override
    public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
        ClientData.getPlacementHelper().tryRenderTrafficLightPreview(renderer, copyData);
    }

    @Override
    public PlaceState getPlaceState() {
        // Traffic lights stick to a block with a 0 argument, where signs pass 0.01F.
        return ClientData.getPlacementHelper().createStuckToBlockPlaceState(0);
    }

    @Override
    @Nullable
    public String getPreviewBlockRegistryName() {
        return TSBlocks.TRAFFIC_LIGHT.getRegistryName();
    }

}
