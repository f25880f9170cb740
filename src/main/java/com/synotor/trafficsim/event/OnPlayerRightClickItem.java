/*
 * Dispatches main-hand item right clicks by item type. On the server, sneaking with a
 * MultiPosConnector cycles a "state" value kept in the item's tag, sneaking with a yield connector
 * or road segment sends that item's stored data back to the clicking player, and container items
 * handle the click themselves. On the client, tool items open screens or send a PacketRightClick
 * to the server. The vehicle remover and the inspector find their target vehicle with
 * tryClickVehicleClientSide, which walks a point along the player's look direction through vehicle
 * and trailer bounding boxes.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.event.WrapperPlayerRightClickItemEvent;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.item.ItemDistrictPlanner;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.item.ItemInspector;
import com.synotor.trafficsim.item.ItemRoadBuilder;
import com.synotor.trafficsim.item.ItemRoadPainter;
import com.synotor.trafficsim.item.ItemRoadSegment;
import com.synotor.trafficsim.item.ItemSign;
import com.synotor.trafficsim.item.ItemVehicleRemover;
import com.synotor.trafficsim.item.ItemYieldConnector;
import com.synotor.trafficsim.item.MultiPosConnector;
import com.synotor.trafficsim.item.inventory.ContainerItem;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketItemRoad;
import com.synotor.trafficsim.network.packets.PacketRightClick;
import com.synotor.trafficsim.network.packets.PacketYieldConnector;
import com.synotor.trafficsim.simulation.roads.RoadBuilderInfo;
import com.synotor.trafficsim.simulation.roads.paint.RoadPainterInfo;
import com.synotor.trafficsim.simulation.vehicles.Movable;
import com.synotor.trafficsim.simulation.vehicles.Trailer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OnPlayerRightClickItem implements WrapperPlayerRightClickItemEvent {
	
	@Override
	public void event(WrapperPlayer player, WrapperItemStack itemStack, boolean isMainHand) {
		if (!isMainHand)
			return;
		
		WrapperItem item = itemStack.getItem();

		if (!player.getWorld().isClientSide) {
			if (item instanceof MultiPosConnector) {
				if (!player.isShiftKeyDown())
					return;

				// The tag is created if absent, so the state read below always has a tag to come
				// from.
				WrapperCompountNBT nbt = itemStack.getOrCreateTag();

				float segmentType = nbt.getFloat("state");

				// nextState derives the following state from the current one; the result is stored
				// under the same "state" key and the tag is set back on the stack.
				segmentType = ((MultiPosConnector) item).nextState(segmentType);

				nbt.putDouble("state", segmentType);

				itemStack.setTag(nbt);
			} else if (item instanceof ItemYieldConnector && player.isShiftKeyDown()) {
				TSNetwork.sendTo(new PacketYieldConnector(ItemYieldConnector.getYieldDataFromItemStack(itemStack)), player);
			} else if (item instanceof ItemRoadSegment && player.isShiftKeyDown()) {
				TSNetwork.sendTo(new PacketItemRoad(ItemRoadSegment.getRoadSegmentPropertiesFromItemStack(itemStack)), player);
			} else if (item instanceof ContainerItem) {
				((ContainerItem) item).onRightClick(player, itemStack, player.getSelectedHotbarSlot());
			}
		} else {
			if (item instanceof ItemDistrictPlanner) {
				ClientData.SCREEN_MANAGER.openDistrictPlannerScreen();
			} else if (item instanceof ItemVehicleRemover) {
				// A result of -1 means no vehicle was hit within 50 reach, and then no packet is
				// sent.
				long vehicleId = tryClickVehicleClientSide(50);
				
				if (vehicleId != -1) {
					TSNetwork.sendToServer(new PacketRightClick(itemStack, vehicleId));
				}
			} else if (item instanceof ItemInspector) {
				Tuple3d<BlockPos, Vector3d, WrapperDirection> tuple = ClientHelper.getBlockLookedAt();
			
				// Sneaking with an active inspection reopens the inspector screen; otherwise a
				// looked-at block takes priority over vehicles.
				if (player.isShiftKeyDown() && ClientData.getInspection() != null) {
					ClientData.SCREEN_MANAGER.openInspectorScreen();
				} else if (tuple.getFirst() != null) {
					TSNetwork.sendToServer(new PacketRightClick(itemStack, tuple.getFirst()));
				} else {
					// Unlike the remover, this sends the id even when no vehicle was hit, in which
					// case it is -1.
					long vehicleId = tryClickVehicleClientSide(50);
					
					TSNetwork.sendToServer(new PacketRightClick(itemStack, vehicleId));
				}
			} else if (item instanceof ItemEditor) {
				// The editor, painter, builder and sign screens open only while no block is being
				// looked at.
				if (ClientHelper.getBlockLookedAt().getFirst() == null && ItemEditor.canEdit(player)) {
					ClientData.SCREEN_MANAGER.openEditorSelectionGui();
				}
			} else if (item instanceof ItemRoadPainter) {
				if (player.isShiftKeyDown() && ClientHelper.getBlockLookedAt().getFirst() == null) {
					// The screen starts from the settings kept in the stack's "painter_info"
					// compound, as the builder's does from "road_builder_info".
					ClientData.SCREEN_MANAGER.openRoadPainterScreen(RoadPainterInfo.fromNBT(itemStack.getOrCreateTag().getCompound("painter_info")));
				}
			} else if (item instanceof ItemRoadBuilder) {
				if (player.isShiftKeyDown() && ClientHelper.getBlockLookedAt().getFirst() == null) {
					ClientData.SCREEN_MANAGER.openRoadBuilderScreen(RoadBuilderInfo.fromNBT(itemStack.getOrCreateTag().getCompound("road_builder_info")));
				}
			} else if (item instanceof ItemSign) {
				if (ClientHelper.getBlockLookedAt().getFirst() == null) {
					ClientData.SCREEN_MANAGER.openSignScreen(ItemSign.getCanvasFromItemStack(itemStack));
				}
			}
		}
	}
	
	/**
	 * Steps a point from the eye position in 0.5-long moves along the look direction and returns
	 * the parent vehicle id of the first vehicle whose box, or one of its trailers' boxes,
	 * contains a point. Vehicles are tried in the order the nearby collection gives, not by
	 * distance. Returns -1 if none is hit.
	 */
	private long tryClickVehicleClientSide(double reach) {
		WrapperPlayer player = ClientHelper.getPlayer();
		Collection<VehicleEntity> nearbyVehicles = ClientData.getVehicleEntitiesNearby(player, 200);
		
		Vector3d moveVec = player.getLookAngle().normalize().multiply(0.5);
		
		// The move vector is 0.5 long, so reach 50 gives 100 steps; points run from 0 to 49.5
		// beyond the eye.
		int maxSteps = (int) (reach / moveVec.length());
		
		for (VehicleEntity vehicleEntity : nearbyVehicles) {
			if (vehicleEntity.getVehicleType() == null)
				continue;
			
			// Coarse filter: a vehicle is skipped when its squared distance exceeds the square of
			// reach plus its own and its trailers' lengths. With reach 50, a length-5 vehicle and
			// one length-7 trailer, the limit is 62, so anything farther than 3844 squared is
			// skipped.
			double totalLength = reach + vehicleEntity.getVehicleType().length;
			
			for (Trailer trailer : vehicleEntity.getTrailers(true)) {
				if (trailer.getVehicleType() != null) {
					totalLength += trailer.getVehicleType().length;
				}
			}
			
			if (vehicleEntity.distanceToSqr(player.position()) > totalLength * totalLength)
				continue;
			
			Vector3d checkPos = player.getEyePosition();

			for (int i = 0; i < maxSteps; i++) {
				// The first step tests the eye position itself before moving.
				if (i > 0)
					checkPos = checkPos.add(moveVec);
				
				// The vehicle's own box plus one box per trailer with a known type, each built
				// from the trailer's location, look angle and y rotation.
				Collection<AxisAlignedBB> bbs = new ArrayList<>();
				
				bbs.add(vehicleEntity.getBoundingBox());
				
				List<Trailer> trailers = vehicleEntity.getTrailers(true);
				
				for (Trailer trailer : trailers) {
					if (trailer.getVehicleType() == null)
						continue;
					
					bbs.add(Movable.getBoundingBox(trailer.getVehicleType(), trailer.getLocation(), trailer.getLookAngle(), trailer.getYRotation()));
				}
				
				for (AxisAlignedBB bb : bbs) {
					if (!bb.contains(checkPos.x, checkPos.y, checkPos.z))
						continue;
					
					// A hit on a trailer's box also reports the parent vehicle's id.
					return vehicleEntity.getParentVehicleId();
				}
			}
		}
		
		return -1;
	}
}
