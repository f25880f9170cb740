/*
 * Defines a directional control box block that carries a tile entity and ties its position to a
 * traffic light controller in the shared traffic simulation. On the server, breaking the block
 * removes the controller stored at that position. Any neighbour update copies the redstone level
 * into both the block state's powered flag and that controller. Placement preview hooks defer to
 * the client placement helper.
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
import com.synotor.cmf.util.shapes.WrapperVoxelShape;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.client.preview.Previewable;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.tileentity.TrafficLightControlBoxTileEntity;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import javax.annotation.Nullable;

public class TrafficLightControlBoxBlock extends WrapperBlock implements Previewable {
	
	public TrafficLightControlBoxBlock() {
		
		super(null);
		
		setDefaultDirection(WrapperDirection.NORTH);
		setDefaultPowered(false);
		
	}

	@Override
	public void onBlockBreak(WrapperWorld world, BlockPos blockPos, WrapperBlockState blockState, WrapperPlayer player) {
		// Simulation changes happen only on the server side, so the client copy of the world
		// returns without touching the controller map.
		if (world.isClientSide) return;
		
		TrafficSimulation ts = TrafficSimulation.get(world);
		
		// Controllers are keyed by block position, so the lookup yields null when none was
		// registered here, and then nothing is removed.
		TrafficLightController controller = ts.getData().getTrafficLightControllers().get(blockPos);
		if (controller != null) ts.removeTrafficLightController(controller);
		
	}

	@Override
	public boolean hasTileEntity(WrapperBlockState state) {
		return true;
	}

	@Nullable
	@Override
	public WrapperTileEntity createTileEntity() {
		return new TrafficLightControlBoxTileEntity();
	}
	
	@Override
	public WrapperBlockState getStateForPlacement(WrapperItemUseContext context) {
		// Facing comes from the placement context and the powered flag from any neighbour signal
		// already present, so a box placed beside an active source starts powered.
		return getDefaultBlockState()
				.setDirection(context.direction)
				.setPowered(context.world.hasNeighborSignal(context.position));
	}
	
	@Override
	public void neighborChanged(WrapperBlockState blockState, WrapperWorld world, BlockPos blockPos) {
		if (world.isClientSide) return;
		
		// The block state keeps only on or off, while the controller gets the full strength: a
		// highest neighbour signal of 7 stores powered true and passes 7 to setPower, and 0 stores
		// false.
		int power = world.getHighestNeighborSignal(blockPos);
		blockState = blockState.setPowered(power > 0);
		
		world.setBlock(blockPos, blockState, 2);
		
		TrafficLightController controller = TrafficSimulation.get(world).getData().getTrafficLightControllers().get(blockPos);
		if (controller != null) {
			controller.setPower(power);
		}
	}

	@Override
	public WrapperVoxelShape getShape(WrapperBlockState blockState, BlockPos pos) {
		
		// Each facing joins three boxes, and the south and west shapes mirror north and east
		// across the block centre; for example the north body spanning z 0 to 4 becomes z 12 to 16
		// when facing south.
		switch (blockState.getDirection()) {
		case NORTH:
			
			return WrapperVoxelShape.join(
					WrapperVoxelShape.box(3, 20.2, 0, 13, 20.4, 4.5),
					WrapperVoxelShape.box(3, 4, 4, 13, 20, 4.5),
					WrapperVoxelShape.box(3, 0, 0, 13, 20.2, 4));
			
		case EAST:
			
			return WrapperVoxelShape.join(
					WrapperVoxelShape.box(11.5, 20.2, 3, 16, 20.4, 13),
					WrapperVoxelShape.box(11.5, 4, 3, 12, 20, 13),
					WrapperVoxelShape.box(12, 0, 3, 16, 20.2, 13));
			
		case SOUTH:
			
			return WrapperVoxelShape.join(
					WrapperVoxelShape.box(3, 20.2, 11.5, 13, 20.4, 16),
					WrapperVoxelShape.box(3, 4, 11.5, 13, 20, 12),
					WrapperVoxelShape.box(3, 0, 12, 13, 20.2, 16));
			
		case WEST:
			
			return WrapperVoxelShape.join(
					WrapperVoxelShape.box(0, 20.2, 3, 4.5, 20.4, 13),
					WrapperVoxelShape.box(4, 4, 3, 4.5, 20, 13),
					WrapperVoxelShape.box(0, 0, 3, 4, 20.2, 13));

		// Any direction other than the four horizontal ones gets an empty shape.
		default: return WrapperVoxelShape.empty();
		}
		
	}
	
	@Override
	public boolean useShapeForLightOcclusion() {
		return true;
	}
	
	@Override
	public boolean isPathfindable() {
		return false;
	}
	
	@Override
	public void renderPlacementPreview(Renderer renderer, @Nullable TSDataObject copyData) {
		ClientData.getPlacementHelper().tryRenderTrafficLightControllerPreview(renderer);
	}

	@Override
	public PlaceState getPlaceState() {
		return ClientData.getPlacementHelper().createEmptyPlaceState();
	}

	@Override
	public @Nullable String getPreviewBlockRegistryName() {
		return TSBlocks.TRAFFIC_LIGHT_CONTROL_BOX.getRegistryName();
	}

}
