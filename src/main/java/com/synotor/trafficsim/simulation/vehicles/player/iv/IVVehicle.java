/*
 * Wraps an entity whose registry name starts with "mts:" as a player-controlled simulation
 * vehicle, reading its speed, rotation, indicators, engine state and hitboxes from a
 * VehicleInfoCard. The card is cached in a field and cleared at the start of each tick, so the
 * first use in a tick fetches fresh data through getOrCreateInfoCard. The card's hitboxes become
 * collision cylinders plus one merged box inside a lazily built CollisionFrame, and the vehicle
 * length is derived from that box. Routing priority and lane-change wishes follow the indicator
 * state.
 */
package com.synotor.trafficsim.simulation.vehicles.player.iv;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.ivapi.handlers.IVVehicleHandler;
import com.synotor.ivapi.handlers.VehicleInfoCard;
import com.synotor.trafficsim.simulation.collision.CollisionFrame;
import com.synotor.trafficsim.simulation.collision.CylinderBB;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.vehicles.player.PlayerVehicleType;
import com.synotor.trafficsim.simulation.vehicles.player.VehiclePlayerControlled;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IVVehicle extends VehiclePlayerControlled {

	/**
	 * Set when the trailer count changes and cleared by updateDimensions.
	 */
	private boolean dimensionsNeedUpdate = true;
	/**
	 * Fixed defaults returned by getWidth and getHeight.
	 */
	private double width = 3;
	private double height = 3;
	private double totalLength = 7;
	private double distancePositionToFront = 3.5;
	private double distancePositionToRear = 3.5;
	
	private List<AxisAlignedBB> allHitboxes;
	
	private VehicleInfoCard card;
	
	private int lastTrailerAmount;
	
	/**
	 * The towed check runs before the vehicle check, so an entity that passes both is reported as
	 * VEHICLE_TOWED.
	 */
	public static IVVehicleType getVehicleTypeFrom(WrapperEntity e) {
		String registryName = e.getEntityTypeRegistryName();
		
		if(!registryName.startsWith("mts:"))
			return IVVehicleType.NONE;
		
		if(IVVehicleHandler.isTowedVehicle(e))
			return IVVehicleType.VEHICLE_TOWED;
		
		if(IVVehicleHandler.isVehicle(e))
			return IVVehicleType.VEHICLE;
		
		return IVVehicleType.OTHER;
	}
	
	/**
	 * Returns null when the handler does not recognise the entity as a vehicle.
	 */
	public static IVVehicle tryCreate(TrafficSimulation sim, WrapperEntity e) {		
		
		if(!IVVehicleHandler.isVehicle(e)) {
			return null;
		}
				
		return new IVVehicle(sim, new PlayerVehicleType(), e);
	}
	
	
	
	public IVVehicle(TrafficSimulation sim, PlayerVehicleType type, WrapperEntity e) {
		super(sim, type, e);
		
		fillOutVehicleType();
	}
	
	/**
	 * Copies the card's acceleration, deceleration and maximum velocity into the PlayerVehicleType
	 * passed to the constructor.
	 */
	private void fillOutVehicleType() {
		VehicleInfoCard card = getOrCreateInfoCard();
		
		getType().acceleration = card.acceleration;
		getType().deceleration = card.deceleration;
		getType().maxSpeed = card.maxVelocity;
	}
	

	@Override
	public void tick() {
		
		// Clearing the cache before super.tick makes every card read in this tick, including reads
		// from overridden hooks, use freshly fetched data.
		card = null;
		super.tick();
		
		WrapperEntity e = getEntity();
		
		if(!e.isAlive())
			return;
		
		
		// Trailers are recounted only when randomTicker is a multiple of 40, and a changed count
		// flags the dimensions.
		if(timer.randomTicker % 40 == 0) {
			int trailerCount = getOrCreateInfoCard().countTrailers();
			if(trailerCount != this.lastTrailerAmount) {
				this.lastTrailerAmount = trailerCount;
				this.dimensionsNeedUpdate = true;
			}
		}
		
		if(dimensionsNeedUpdate) {
			this.updateDimensions();
		}
	}
	
	@Override
	protected GLocation createCurrentEntityPos() {
		WrapperEntity e = getEntity();
		VehicleInfoCard infoCard = this.getOrCreateInfoCard();
		// Yaw and pitch come from the card, not from the entity.
		return new GLocation((byte) 1, e.getX(), e.getY(), e.getZ(), infoCard.yRot, infoCard.xRot);
	}
	
	@Override
	protected void updateSpeed() {
		
		VehicleInfoCard card = getOrCreateInfoCard();
		
		// Speeds below 1e-5 are recorded as 0, so 3e-6 becomes 0 and the exact zero check in
		// isVehicleMotionless can pass.
		setSpeed(card.velocity < 1e-5 ? 0 : card.velocity);
		getSpeedHistory().record(getSpeed());	
	}
	
	@Override
	protected void calculatePathAndRoute() {

		// A motionless vehicle drops its journey, while a moving vehicle that nobody controls
		// keeps its current path.
		if(isVehicleMotionless(true)) {
			resetJourneyAndPath();
			return;
		}
		
		if(!isControlled())
			return;
		
		super.calculatePathAndRoute();
	}
	
	@Override
	protected int getRoutingRoadsegmentPrio(RoadSegment r1, RoadSegment r2) {
		
		// With one indicator on and speed below 1, left sorts by ascending yaw and right by
		// descending yaw, otherwise the smallest absolute yaw wins; for y1 = -30 and y2 = 10, left
		// puts r1 first, right puts r2 first and the default puts r2 first.
		float yRot = getYRotation();
		
		float y1 = WrapperEntity.getYawToPos(getLocation(), yRot, r1.getSecondNode().getJunction());
		float y2 = WrapperEntity.getYawToPos(getLocation(), yRot, r2.getSecondNode().getJunction());
		
		boolean slowEnoughForTurning = getSpeed() < 1;
		
		if(isIndicating(true) && slowEnoughForTurning) {
			return Float.valueOf(y1).compareTo(Float.valueOf(y2));
		}
		
		if(isIndicating(false) && slowEnoughForTurning) {
			return -Float.valueOf(y1).compareTo(Float.valueOf(y2));
		}
		
		return Float.valueOf(Math.abs(y1)).compareTo(Float.valueOf(Math.abs(y2)));
	}
	
	private VehicleInfoCard getOrCreateInfoCard() {
		
		if(card == null) {
			card = IVVehicleHandler.getVehicleInfoCard(getWorld(), getEntity().getId());
			if(card == null) {
				// An empty card from VehicleInfoCard.create() is used when the handler has none
				// for this entity.
				card = VehicleInfoCard.create();
			}
		}
		
		return card;
	}
	
	@Override
	public boolean isVehicleMotionless(boolean indefinitely) {
		VehicleInfoCard card = getOrCreateInfoCard();
		
		if(getSpeed() != 0)
			return false;

		// At zero speed the vehicle still counts as moving while its engine runs, it is not parked
		// and someone controls it.
		if(card.isEngineRunning && !card.isVehicleParked && isControlled())
			return false;
		
		return true;
	}
	
	private boolean isControlled() {
		return getOrCreateInfoCard().numberControllingPassengers > 0;
	}
	
	@Override
	protected void updateCollisionBoxes() {
		this.allHitboxes = getOrCreateInfoCard().getAllHitboxes();
	}
	

	private List<CylinderBB> createCylinderBBs() {
		List<CylinderBB> result = new ArrayList<>();
		
		for(AxisAlignedBB allHitbox : getOrCreateHitBoxes()) {
			result.addAll(CollisionFrame.fromAABB(allHitbox).getCollisionCylinders());
		}
		
		return result;
	}
	
	private AxisAlignedBB createAllEncompassingBB() {
		VehicleInfoCard card = this.getOrCreateInfoCard();
		
		List<AxisAlignedBB> allBBs = card.getAllEncompassingHitboxes();
		
		// Needs at least one box, since get(0) throws on an empty list; the boxes are merged with
		// minmax.
		AxisAlignedBB result = allBBs.get(0);
		for(int i = 1; i < allBBs.size(); i++) {
			result = result.minmax(allBBs.get(i));
		}
		
		
		return result;
	}
	
	@Override
	public double getTurnRadius() {
		return 6;
	}
	
	@Override
	public CollisionFrame getCollisionFrame() {
		// Built on first request and cached in the inherited field.
		if(collisionFrame == null) {
			collisionFrame = new CollisionFrame(createCylinderBBs(), createAllEncompassingBB());
		}
		return collisionFrame;
	}
	

	public Collection<AxisAlignedBB> getOrCreateHitBoxes() {
		
		if(allHitboxes == null) {
			updateCollisionBoxes();
		}
		
		return allHitboxes;
	}

	
	private void updateDimensions() {
		dimensionsNeedUpdate = false;
	}
	
	private List<VehicleInfoCard> getWithTrailers() {
		List<VehicleInfoCard> result = new ArrayList<>();
		// The vehicle's own card comes first, followed by its trailers.
		result.add(getOrCreateInfoCard());
		result.addAll(getOrCreateInfoCard().getAllTrailers());
		return result;
	}
	
	@Override
	public boolean wantsToChangeLane(boolean left) {
		// A lane change counts only when a single indicator is on, so with both indicators on
		// neither side is wanted.
		if(this.isIndicating(true) && left)
			return true;
		if(this.isIndicating(false) && !left)
			return true;
		
		return false;
	}
	
	private boolean isIndicating(boolean left) {
		VehicleInfoCard card = getOrCreateInfoCard();
		if(left)
			return card.isIndicatingLeft && !card.isIndicatingRight;
		
		return card.isIndicatingRight && !card.isIndicatingLeft;
	}
	
	@Override
	public double getWidth() {
		return this.width;
	}
	
	@Override
	public double getHeight() {
		return this.height;
	}
	
	@Override
	public double getTotalLength() {
		// Uses the longer horizontal side of the merged box, so extents of X 4 and Z 9 give 9
		// whatever the heading.
		return Math.max(
				this.getCollisionFrame().getAllEncompassingBB().getWidthX(),
				this.getCollisionFrame().getAllEncompassingBB().getWidthZ()
		);
	}
	
	@Override
	public double getDistancePositionToFront() {
		// Treats the position as the centre, splitting the length evenly between front and rear.
		return this.getTotalLength() / 2;
	}
	
	@Override
	public double getDistancePositionToRear() {
		return this.getTotalLength() / 2;
	}
	
}
