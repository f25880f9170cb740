/*
 * Models a single simulated road vehicle with its trailers, seats, inventory, displays, program
 * interpreter and spawned world entity. Each call to tick first settles despawning, program and
 * display updates, then advances the journey route and finds the road segment under the vehicle.
 * It then lets the path planner extend the definite path, moves along it at the current speed and
 * adjusts speed toward the speed limit. Nearby obstacles, collision frames and vehicle-to-vehicle
 * communication links decide who yields. The position setters must run before the back line or
 * trailer positions are read, and remove or destroy ends the vehicle's life in the simulation.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.animation.AnimationPlayer;
import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.entity.Passenger;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.item.ItemInspector;
import com.synotor.trafficsim.item.ItemVehicleRemover;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateVehicle;
import com.synotor.trafficsim.network.packets.PacketVehicleSync;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.base.Textured;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.display.DisplayProvider;
import com.synotor.trafficsim.simulation.collision.CollisionFrame;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.CollisionPath;
import com.synotor.trafficsim.simulation.collision.CylinderBB;
import com.synotor.trafficsim.simulation.collision.EntityMO;
import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.collision.PatherExpanse;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.inspection.Inspectable;
import com.synotor.trafficsim.simulation.inspection.Inspection;
import com.synotor.trafficsim.simulation.inspection.InspectionEntry;
import com.synotor.trafficsim.simulation.inspection.InspectionEntryType;
import com.synotor.trafficsim.simulation.inspection.InspectionHandler;
import com.synotor.trafficsim.simulation.inspection.InspectionSubject;
import com.synotor.trafficsim.simulation.inspection.ObstacleInspectionData;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.PathMath;
import com.synotor.trafficsim.simulation.pathing.PathPlanner;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.YieldType;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.AIProperties;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DBChangeLane;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DecisionBlockResult;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.ObstacleOnPathStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.StateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.YieldStateReason;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.SpeedManager;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldData;
import com.synotor.trafficsim.simulation.pathing.routes.DirectRouteProvider;
import com.synotor.trafficsim.simulation.pathing.routes.Journey;
import com.synotor.trafficsim.simulation.pathing.routes.Route;
import com.synotor.trafficsim.simulation.pathing.routes.RouteProvider;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.ProgramProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExitCode;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.vehicles.communication.LaneChangeCommunicationLink;
import com.synotor.trafficsim.simulation.vehicles.communication.MercifulYieldCommunicationLink;
import com.synotor.trafficsim.simulation.vehicles.communication.VehicleCommunicationHandler;
import com.synotor.trafficsim.simulation.vehicles.communication.VehicleCommunicationLink;
import com.synotor.trafficsim.simulation.vehicles.lighting.ServerLightController;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartConfiguration;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartDisplay;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartSeat;
import com.synotor.trafficsim.util.exceptions.RoadSegmentNotOnRouteException;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.VehiclePartConfigurationDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle.TrailerDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle.VehicleDataObject;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class Vehicle implements Movable, Textured, MovingObstacle, Inspectable, DisplayProvider, AnimationProvider,
        ProgramProvider {

    /**
     * Length in metres of a freshly planned dynamic route; updateRoute requests one of this length
     * whenever the remaining route gets short.
     */
    public static final double DYNAMIC_ROUTE_LENGTH = 200;
    /**
     * When a dynamically driving vehicle is closer than this many metres to the end of its route,
     * updateRoute plans a new one. For example, with 90 m left it replans, and with 150 m left it
     * keeps the current route.
     */
    public static final double DYNAMIC_ROUTE_RECALCULATION_LENGTH = 100;

    private VehicleType type;

    /**
     * Rebuilds a vehicle from saved data and returns null when its pack, vehicle type or saved
     * position can no longer be resolved. The location is set before the saved journey, segment
     * index and speed are applied, so the restored values are not overwritten by the setter.
     */
    public static Vehicle fromDataObject(TrafficSimulation simulation, VehicleDataObject data) {
        VehicleType vehicleType = null;

        final Pack packObj = PackLoader.getPack(data.pack);

        if (packObj != null)
            vehicleType = packObj.getVehicleType(data.identifier);

        if (vehicleType == null) {
            return null;
        }

        final PathableLocation location = data.position.toPathableLocation(simulation);

        if (location == null) {
            return null;
        }

        final List<Trailer> trailers = new ArrayList<>();
        // Trailers are converted in saved order, and reading stops at the first one that cannot be
        // converted, so any trailers after it are not restored.
        for (TrailerDataObject dO : data.trailers) {
            final Trailer trailer = dO.toTrailer();
            if (trailer == null) {
                break;
            }
            trailers.add(trailer);
        }

        final List<Map<String, VehiclePartConfiguration>> partConfigList = new ArrayList<>();

        // Each entry in the saved list belongs to one body of the vehicle: entry 0 is the main
        // vehicle and entry i is trailer i-1. getCanvasMap relies on this same indexing.
        for (List<VehiclePartConfigurationDataObject> list : data.partConfigurationMap) {
            final Map<String, VehiclePartConfiguration> partConfigMap = new HashMap<>();
            for (VehiclePartConfigurationDataObject dO : list)
                partConfigMap.put(dO.partId, dO.toVehiclePartConfiguration());

            partConfigList.add(partConfigMap);
        }

        final Vehicle vehicle = new Vehicle(simulation, data.vehicleId, vehicleType, trailers, partConfigList);
        vehicle.texture = data.texture.toTSTexture();
        vehicle.setLocationAndOldLocationAndPathableLocation(location, data.gear);
        vehicle.dynamicDriving = data.dynamicDriving;
        vehicle.persistent = data.persistent;
        vehicle.setTag(data.tag);

        // Init inventory
        for (int slot = 0; slot < data.inventoryItems.size() && slot < vehicle.getInventory().getContainerSize(); slot++)
            vehicle.getInventory().setItem(slot, data.inventoryItems.get(slot));

        if (data.journey != null) {
            final Journey journey = data.journey.toJourney(simulation);
            if (journey != null) {
                vehicle.setJourney(journey);
            }
        }

        // Restored after setJourney so the vehicle resumes on the same segment of the restored
        // route and does not start again at index 0.
        vehicle.currentRoadSegmentIndex = data.currentRoadSegmentIndex;
        vehicle.speed = data.speed;

        return vehicle;
    }

    /**
     * On the client the local player is checked; on the server the nearest player is looked up.
     * Returns false when there is no player at all, so a world with no players makes shouldDespawn
     * true for vehicles that are not persistent.
     */
    public static boolean isPlayerWithinDistance(WrapperWorld world, double x, double y, double z,
                                                 List<Trailer> trailers, double distance) {
        final WrapperEntity entity = world.isClientSide ?
                ClientHelper.getPlayer() :
                world.getNearestPlayer(x, y, z, -1, true);

        if (entity == null) {
            return false;
        } else {
            return isPositionWithinDistance(entity.position(), x, y, z, trailers, distance);
        }
    }

    /**
     * Loops once more than there are trailers: indexes 0 to size-1 test each trailer's location,
     * and the final index tests the vehicle's own x, y and z. One body within range is enough to
     * return true.
     */
    public static boolean isPositionWithinDistance(Vector3d position, double x, double y, double z,
                                                   List<Trailer> trailers, double distance) {
        for (int i = 0; i <= trailers.size(); i++) {

            Vector3d pos;

            if (i < trailers.size())
                pos = trailers.get(i).getLocation();
            else
                pos = new Vector3d(x, y, z);

            // The player's y is swapped for the body's own y, so only horizontal distance counts.
            // For example, a body at (0, 64, 0), a player at (3, 100, 4) and distance 5 give a
            // squared distance of 25, which is not more than 25, so the result is true.
            if (pos.distanceToSqr(position.getX(), pos.y, position.getZ()) <= distance * distance) {
                return true;
            }
        }
        return false;
    }

    // Utilities
    private double totalLength = -1;

    /**
     * Built lazily by getPatherExpanse from the vehicle's dimensions and its aggressiveness-based
     * clearances.
     */
    private PatherExpanse patherExpanse;

    /*
    Movement
     */
    private Journey journey = new Journey();

    /**
     * Countdown that limits dynamic route replanning to at most once every 20 ticks; updateRoute
     * resets it to 20 each time it plans.
     */
    private int ticksBeforeNextDynamicJourneyCalculation = 0;

    /**
     * Vehicle speed in m/t (meters per tick)
     */
    private double speed = 0;

    /**
     * Owning simulation; it supplies the world, the other vehicles, traffic lights and the despawn
     * distance.
     */
    private TrafficSimulation simulation;

    private WrapperWorld world;

    /**
     * Current and previous positions, including gear, yaw and pitch. The constructor sets both to
     * the same object; after that the position setters keep oldPosition as a separate copy.
     */
    protected GLocation position;
    protected GLocation oldPosition;

    /**
     * World entity that displays this vehicle; it is null while no entity is spawned and is
     * cleared by onEntityDespawn.
     */
    private VehicleEntity vehicleEntity;
    /**
     * Set once by remove and never reset, which makes remove and destroy do nothing after their
     * first call.
     */
    private boolean removed = false;

    /**
     * One seat per seat position of the vehicle type, in the same order as type.seatPositions.
     */
    private List<Seat> seats = new ArrayList<>();
    private TSTexture texture;

    private List<Trailer> trailers;
    private Vehicle focusedVehicle;
    private WrapperInventory inventory;

    private ServerLightController lightController;
    private final long id;

    private boolean persistent = false;
    private boolean dynamicDriving = false;

    // Decision making
    private final PathPlanner pathPlanner;
    /**
     * Index into the current route's road segments; tick only moves it forward, and route changes
     * reset it to 0.
     */
    private int currentRoadSegmentIndex;
    /**
     * Location on the lane under the vehicle. It is null until a location is set, and getLane and
     * getLaneProgress return -1 while it is null.
     */
    protected PathableLocation currentPathableLocation;
    /**
     * Last location found on the route. When tick cannot find the vehicle on any remaining
     * segment, it snaps the vehicle back here.
     */
    private PathableLocation lastSavePathableLocation;

    protected CollisionFrame collisionFrame;
    /**
     * Obstacles accepted by tryAddNearbyObstacle; it is read by getExtendedPath and by inspection.
     */
    private List<Obstacle> nearbyObstacles = new ArrayList<>();

    protected VehicleTimer timer = new VehicleTimer();

    /**
     * Short line behind the rear of the vehicle, rebuilt by updatePositionalLines on every
     * position change. It is null until a position setter has run, and isPositionBehindVehicle
     * needs it set.
     */
    private Line2D rightFacingBackLine;

    // Communication
    private final VehicleCommunicationHandler communicationHandler;

    // Intelligence
    private AIProperties aiProperties = new AIProperties(AIProperties.AIIntelligence.STRONG);

    // Program
    private ProgramInterpreter programInterpreter;

    // Tag
    private String tag = "";

    // Texture Maps
    private List<Map<String, VehiclePartConfiguration>> partConfigurationMapList;

    // Update calls
    private boolean updateClientSideEntity = false;
    /**
     * Display identifiers whose canvases changed since the last client update;
     * updateClientSideVehicleEntity sends them and then clears the set.
     */
    private Set<String> displaysToUpdate = new HashSet<>();

    // Animation
    private AnimationPlayer animationPlayer;

    /**
     * Creates a new vehicle
     *
     * @param simulation the simulation
     * @param type       the vehicle type
     */
    public Vehicle(TrafficSimulation simulation, long id, VehicleType type, List<Trailer> trailers,
                   List<Map<String, VehiclePartConfiguration>> partConfigurationMapList) {
        // Seats and passengers are only set up when a type is given; with a null type the
        // inventory also stays null.
        this.simulation = simulation;
        this.world = simulation.getWorld();
        // Position and oldPosition start as one shared object in gear 1 at the origin until a
        // location is set.
        this.position = this.oldPosition = new GLocation((byte)1, 0, 0, 0);
        this.type = type;
        this.partConfigurationMapList = partConfigurationMapList;

        // The planner and communication handler get a reference to this partly built vehicle, so
        // only what is assigned above is available to them during construction.
        this.pathPlanner = PathPlanner.create(this);
        this.communicationHandler = new VehicleCommunicationHandler(this);
        this.animationPlayer = new AnimationPlayer();

        this.trailers = trailers;
        if (type != null) {
            this.texture = type.getRandomTexture();
            for (VehiclePartSeat seatPosition : type.seatPositions)
                seats.add(new Seat(seatPosition));

            int passengerChance = 50;

            // Skins are indexed together with type.seatPositions, so the skin array must not be
            // longer than the seat positions.
            TSTexture[] passengerSkins = PackLoader.getRandomSkins(type);
            boolean driverFound = false;
            for (int i = 0; i < passengerSkins.length; i++) {
                // The first seat marked as driver is always filled. Any other seat is filled when
                // MathUtil.randomInt(100, 0) is at least passengerChance; a second driver seat
                // only fills by that roll.
                if (((type.seatPositions[i].isDriver() && !driverFound)) ||
                        MathUtil.randomInt(100, 0) >= passengerChance) {
                    this.seats.set(i, new Seat(type.seatPositions[i], new Passenger(passengerSkins[i])));
                    if (type.seatPositions[i].isDriver()) {
                        driverFound = true;
                    }
                }
            }

            // Capacity is the sum of the main type's and every trailer's inventory size.
            this.inventory = new WrapperInventory(getMaxInventorySize(type, trailers));
        }
        this.id = id;
        // The random ticker starts at a random value instead of zero and is then counted up once
        // per tick.
        timer.randomTicker = MathUtil.randomInt(20, 0);
        this.lightController = new ServerLightController(this);

        // The random aggressiveness is used by getSpeedLimitMPT and rawDistanceFrontToObstacle.
        this.aiProperties.setAggressiveness((float) MathUtil.randomDouble(-0.1, 0.2));
    }

    /**
     * Advances the vehicle by one tick
     */
    public void tick() {
        // Despawning is checked before any other work, so a vehicle that is out of range is
        // removed without moving in this tick.
        if (shouldDespawn()) {
            remove();
            return;
        }

        // Program tick
        if (programInterpreter != null)
            programInterpreter.tick();

        // Canvas update
        if (isEntityAlive()) {
            // Canvases whose string codes or animations changed are collected, and all of them go
            // to clients in one updateClientSideVehicleEntity call below.
            final Map<String, TSCanvas> canvasMap = getCanvasMap();
            for (String displayId : canvasMap.keySet()) {
                TSCanvas canvas = canvasMap.get(displayId);
                if (canvas.updateStringCodes(createContext()) ||
                        canvas.retrieveAnimUpdateStatus()) {
                    displaysToUpdate.add(displayId);
                    updateClientSideEntity = true;
                }
            }
        }

        // Update client side vehicle entity
        if (updateClientSideEntity) {
            updateClientSideVehicleEntity();
        }

        final Route currentRoute;

        // updateRoute may destroy the vehicle when no route can be found, which is why removal is
        // checked right after it.
        currentRoute = updateRoute();

        if (isRemoved()) {
            return;
        }

        if (timer.despawnProtectionTicks > 0)
            timer.despawnProtectionTicks--;

        communicationHandler.tick();

        if (currentRoute != null) {
            boolean offTrack = true;

            // Searches forward from the current segment for the first segment whose lane covers
            // the vehicle's x and z within 1.5 m in height. Earlier segments are never checked
            // again, so the index cannot move backward.
            int i = currentRoadSegmentIndex;
            while (i < currentRoute.getRoadSegments().size()) {
                final RoadSegment rs = currentRoute.getRoadSegments().get(i);
                final PathableLocation pn = rs.getPathableLocation(getX(), getZ());
                // The height check keeps a segment passing over or under the vehicle from being
                // taken as the one it is on. For example, with the vehicle at y 64 and a bridge
                // segment at y 70, the difference is 6, which is more than 1.5, so that segment is
                // skipped.
                if (pn == null || Math.abs(pn.getY() - this.position.getY()) > 1.5) {
                    i++;
                    continue;
                }

                this.currentRoadSegmentIndex = i;
                this.lastSavePathableLocation = pn;
                this.currentPathableLocation = pn;

                offTrack = false;

                break;
            }

            // If no remaining segment matches, the vehicle is moved back to the last location
            // found on the route; without any such location it is destroyed.
            if (offTrack) {
                if (lastSavePathableLocation == null) {
                    System.out.println("ERROR! - Vehicle improperly removed.");
                    destroy();
                    return;
                }

                setLocationAndOldLocationAndPathableLocation(lastSavePathableLocation, this.position.getGear());
            }

            // Stopping distance is worked out from the speed before this tick's change, because
            // the braking decision below uses it.
            final double stoppingDistance = getStoppingDistance();
            double speedToAdd = getBaseAcceleration();

            // Driving is blocked while a gear change delay is running, while the simulation pauses
            // all vehicles, or in step-by-step mode until the planner allows the next step.
            final boolean canDrive = (timer.gearChangeTicks <= 0) &&
                    (!simulation.isVehiclesStopped()) &&
                    (!pathPlanner.isStepByStepDriving() || pathPlanner.isStepByStepDrivingCanDrive());

            pathPlanner.tick();

            // Brakes instead of accelerating when the next gear change, such as reversing, lies
            // within stopping distance, or when a lower upcoming speed limit requires slowing down
            // now.
            if (pathPlanner.getDefinitePath().distanceToNextGearChange() <= stoppingDistance ||
                    mustSlowDownForUpcomingSpeedLimit()) {
                speedToAdd = getBaseDeceleration();
            }

            if (!pathPlanner.getDefinitePath().isEmpty() && canDrive) {
                // Moves along the definite path by the current speed in metres; the second value
                // is true when that move crossed a gear change, which starts the type's gear
                // switch delay.
                final Tuple2d<GLocation, Boolean> tuple = pathPlanner.getDefinitePath().moveBy(getGear(), speed);
                updatePositionAndOldPosition(tuple.getFirst());

                if (tuple.getSecond()) { // Gear change
                    timer.gearChangeTicks = type.gearSwitchDelayTicks;
                }
            }

            // Counts ticks spent yielding to the same upcoming node; the counter restarts at 1
            // when the node changes. getTicksYieldingOnCurrentRoadSegment reads it to decide on
            // mercy.
            if (!simulation.isVehiclesStopped() &&
                    pathPlanner.getObstacleThatCutDefinitePath(r -> r instanceof YieldStateReason) != null) {
                if (timer.ticksOnRoadSegmentYielding.getFirst().equals(getCurrentRoadSegment().getSecondNode())) {
                    timer.ticksOnRoadSegmentYielding.setSecond(timer.ticksOnRoadSegmentYielding.getSecond() + 1);
                } else {
                    timer.ticksOnRoadSegmentYielding = new Tuple2d<>(getCurrentRoadSegment().getSecondNode(), 1);
                }
            }

            // Speed is clamped between 0 and the current speed limit, so braking never makes it
            // negative. For example, 0.2 m/t with -0.3 added gives 0.
            if (canDrive)
                this.speed = MathUtil.clamp(speed + speedToAdd, 0, getSpeedLimitMPT());

            tryAskForLeniency();
        }

        // Spawns a world entity when the respawn cooldown is over, no entity is alive and the
        // entity would not despawn at once.
        if (canSpawnEntity())
            spawnEntity();

        if (isEntityAlive()) {
            updateEntityPosition();

            // A sync packet is sent every 10 ticks while the entity is alive, to clients within
            // the view distance plus the vehicle's total length plus 10 m; the counter resets
            // whenever no entity is alive.
            timer.ticksSinceLastVehicleSyncPacket++;
            if (timer.ticksSinceLastVehicleSyncPacket >= 10) {
                timer.ticksSinceLastVehicleSyncPacket = 0;
                TSNetwork.sendToAllAround2d(
                        new PacketVehicleSync(this, 10),
                        world,
                        getX(),
                        getZ(),
                        CommonConfigValues.vehicleViewDistance + getTotalLength() + 10
                );
            }
        } else {
            timer.ticksSinceLastVehicleSyncPacket = 0;
        }

        tickCurrentStopAndGo();

        // The collision frame is rebuilt every tick after the move so it matches the new position
        // and trailer locations.
        calculateCollisionFrame();

        if (this.timer.gearChangeTicks > 0) {
            this.timer.gearChangeTicks--;
        }

        this.timer.stuckTicks = 0;
        if (this.timer.stuckTicks >= 300) {
            destroy();
            return;
        }

        lightController.tick();

        if (timer.ticksUntilNextSpawn > 0)
            timer.ticksUntilNextSpawn--;

        timer.randomTicker++;
    }

    /**
     * Returns the route to drive this tick. While any journey task cannot be skipped, it returns
     * the current route without progressing; otherwise it moves to the next route or replans, and
     * destroys the vehicle when no route is left.
     */
    private Route updateRoute() {
        final boolean isAllTasksSkipable = journey.workTasks(this);

        Route currentRoute;

        currentRoute = journey.getCurrentRoute();

        if (!isAllTasksSkipable) // Task is not skipable. Must not progress.
            return currentRoute;

        // Fixed journeys move to the next route when the current one is finished; the segment
        // index restarts at 0 even if no next route exists.
        if (!dynamicDriving) {
            if (currentRoute == null || journey.isCurrentRouteComplete(this)) {
                final Route nextRoute = journey.nextRoute(this);
                currentRoadSegmentIndex = 0;
                if (nextRoute != null) {
                    currentRoute = nextRoute;
                }
            }
            if (currentRoute == null) {
                destroy();
            }
        } else {
            boolean calculateNewJourney = false;
            if (ticksBeforeNextDynamicJourneyCalculation <= 0) {
                if (currentRoute == null) {
                    calculateNewJourney = true;
                }
                // Distance to the end of the route is measured along the current lane, with no
                // search limit and no node filter, from the lane progress on the current segment.
                if (!calculateNewJourney && currentPathableLocation != null) {
                    final double distanceToRouteEnd = Routing.calculateDistanceToNodeOnRouteInLane(
                            currentRoute,
                            currentRoadSegmentIndex,
                            getLane(),
                            currentPathableLocation.getLaneProgress(),
                            Double.MAX_VALUE,
                            null
                    ).getSecond();

                    if (distanceToRouteEnd < DYNAMIC_ROUTE_RECALCULATION_LENGTH)
                        calculateNewJourney = true;
                }
            } else {
                ticksBeforeNextDynamicJourneyCalculation--;
            }

            // After planning, the countdown is reset to 20 even when planning fails, so the next
            // attempt waits 20 ticks unless the vehicle is destroyed first.
            if (calculateNewJourney) {
                ticksBeforeNextDynamicJourneyCalculation = 20;
                final Journey newJourney = planDynamicJourneyFromCurrentLocation(
                        DYNAMIC_ROUTE_LENGTH, true, null
                );
                currentRoadSegmentIndex = 0;
                if (newJourney != null) {
                    setJourney(newJourney);
                    currentRoute = newJourney.nextRoute(this);
                } else {
                    currentRoute = null;
                }
            }
            if (currentRoute == null) {
                destroy();
            }
        }

        return currentRoute;
    }

    /**
     * Looks at the first decision the planner tried. When it was blocked by another vehicle and
     * this vehicle has stopped, this asks the vehicles ahead for leniency through communication
     * links.
     */
    private void tryAskForLeniency() {
        final DecisionBlockResult firstAttemptedDecision = pathPlanner.getFirstDecision();

        if (firstAttemptedDecision == null)
            return;

        // forEachStateReason returns the first state reason that matches the predicate, or null
        // when none does.
        StateReason stateReason = firstAttemptedDecision.getState()
                .forEachStateReason(sr -> sr instanceof ObstacleOnPathStateReason);

        if (stateReason == null)
            return;

        final ObstacleOnPathStateReason obstacleOnPathStateReason = (ObstacleOnPathStateReason) stateReason;

        if (!(obstacleOnPathStateReason.getObstacle() instanceof Vehicle))
            return;

        final Vehicle vehicleObstacle = (Vehicle) obstacleOnPathStateReason.getObstacle();

        if (obstacleOnPathStateReason instanceof YieldStateReason) {
            final YieldData yieldData = ((YieldStateReason) obstacleOnPathStateReason).getYieldData();

            // Mercy is only requested at MERCIFUL yields while standing still. It is given either
            // after waiting long enough, for example 5 s times 20 = 100 ticks, or when the queue
            // behind this vehicle reaches the yield's vehicle count.
            if (yieldData.getYieldType() == YieldType.MERCIFUL && isStopped()) {
                // Check if motionlessTicks have been exceeded
                final boolean isEligibleForMercy = (yieldData.getMaxSecondsMotionlessBeforeMercy() > 0 &&
                        yieldData.getMaxSecondsMotionlessBeforeMercy() * 20 <=
                                getTicksYieldingOnCurrentRoadSegment()) ||
                        // or check if line is too long
                        findVehiclesLeadingIntoVehicle(
                                this,
                                Double.MAX_VALUE,
                                yieldData.getNumberVehiclesBeforeMercy()).size()
                                >= yieldData.getNumberVehiclesBeforeMercy();

                if (isEligibleForMercy) {
                    sendCommunicationLinkToAllVehiclesLeadingInto(
                            vehicleObstacle,
                            vehicle -> new MercifulYieldCommunicationLink(
                                    this,
                                    vehicle,
                                    getCurrentRoadSegment().getSecondNode()
                            )
                    );
                }
            }
        } else if (firstAttemptedDecision.getDecisionBlock() instanceof DBChangeLane && isStopped()) {
            sendCommunicationLinkToAllVehiclesLeadingInto(
                    vehicleObstacle,
                    vehicle -> new LaneChangeCommunicationLink(
                            this,
                            vehicle,
                            getCurrentRoadSegment().getLaneByIndex(getLane())
                    )
            );
        }
    }

    /**
     * Links are sent to the blocking vehicle and to up to 100 vehicles queued into it within 20 m.
     * A link is kept on this side only when the receiver accepts the request.
     */
    private void sendCommunicationLinkToAllVehiclesLeadingInto(Vehicle vehicleObstacle,
                                                               Function<Vehicle, VehicleCommunicationLink> linkSupplier) {
        final Set<Vehicle> vehiclesToSendRequestTo = findVehiclesLeadingIntoVehicle(
                vehicleObstacle, 20, 100
        );

        vehiclesToSendRequestTo.add(vehicleObstacle);

        for (Vehicle vehicle : vehiclesToSendRequestTo) {
            final VehicleCommunicationLink link = linkSupplier.apply(vehicle);
            if (vehicle.communicationHandler.sendComLinkRequest(link)) {
                communicationHandler.establishCommunicationLink(link);
            }
        }
    }

    /**
     * One entry per target node of the current route provider; the list is empty when there is no
     * provider.
     */
    public List<Optional<Node>> getVehicleStopNodes() {
        final List<Optional<Node>> result = new ArrayList<>();
        final RouteProvider curProvider = journey.getCurrentRouteProvider();
        if (curProvider != null) {
            for (final Optional<Node> targetNode : curProvider.getTargetNodes(this)) {
                result.add(targetNode);
            }
        }
        return result;
    }

    public int estimateTravelTimeTicks(final Node node) {
        return -1;
    }

    /**
     * Collects vehicles that are stopped behind chainEnd, directly or through a queue of other
     * vehicles. Vehicles whose path is cut only by a yield are left out.
     */
    public Set<Vehicle> findVehiclesLeadingIntoVehicle(Vehicle chainEnd, double maxSearchLength, int maxNumberVehicles) {
        return findVehiclesLeadingIntoVehicle(chainEnd, maxSearchLength, maxNumberVehicles, 0, new HashSet<>());
    }

    private Set<Vehicle> findVehiclesLeadingIntoVehicle(Vehicle chainEnd, double maxSearchLength, int maxNumberVehicles,
                                                        double currentSearchLength, Set<Vehicle> currentSet) {

        // The limits are only checked on entry, so one level can add several vehicles and go past
        // maxNumberVehicles.
        if (maxSearchLength <= currentSearchLength || maxNumberVehicles <= currentSet.size())
            return currentSet;

        final Set<Vehicle> allVehicles = new HashSet<>();

        // Candidates are vehicles whose definite path is cut by an obstacle for a reason other
        // than yielding, excluding chainEnd and vehicles already collected.
        for (Vehicle vehicle : simulation.getVehicles()) {
            if (vehicle.getPathPlanner().getObstacleThatCutDefinitePath(
                    r -> !(r instanceof YieldStateReason)
            ) == null || vehicle == chainEnd || currentSet.contains(vehicle))
                continue;

            allVehicles.add(vehicle);
        }

        for (Vehicle vehicle : allVehicles) {
            if (vehicle.getPathPlanner().getObstacleThatCutDefinitePath() == chainEnd) {
                // The search length adds up the gap from each found vehicle to the one it is
                // queued behind, and the sum carries on across the vehicles checked at the same
                // level.
                currentSearchLength += vehicle.position.distance(chainEnd.position);
                currentSet.add(vehicle);

                currentSet.addAll(findVehiclesLeadingIntoVehicle(
                        vehicle, maxSearchLength, maxNumberVehicles, currentSearchLength, currentSet
                ));
            }
        }

        return currentSet;
    }

    /**
     * Follows one queue backward from the given vehicle: each step takes one vehicle blocked by
     * the current chain end and moves to it, and stops when none is found or the count is reached.
     */
    public List<Vehicle> findVehicleChain(Vehicle vehicle, int maxNumberVehicles) {
        final List<Vehicle> result = new ArrayList<>();
        final Set<Vehicle> allVehiclesToCheck = new HashSet<>();

        for (Vehicle v : simulation.getVehicles()) {
            if (v.getPathPlanner().getObstacleThatCutDefinitePath(
                    r -> !(r instanceof YieldStateReason)
            ) == null || v == vehicle)
                continue;

            allVehiclesToCheck.add(v);
        }

        Vehicle chainEnd = vehicle;

        chainSearch:
        while (maxNumberVehicles > result.size()) {
            // Iterates over a copy because matched vehicles are removed from the candidate set
            // during the search.
            for (Vehicle v : new HashSet<>(allVehiclesToCheck)) {
                if (v.getPathPlanner().getObstacleThatCutDefinitePath() == chainEnd) {
                    result.add(v);
                    allVehiclesToCheck.remove(v);
                    chainEnd = v;
                    continue chainSearch;
                }
            }
            break;
        }

        return result;
    }

    /**
     * Counts the wait at a stop-and-go node up to the random wait length and no further.
     */
    private void tickCurrentStopAndGo() {
        if (timer.currentStopAndGoNode != null &&
                timer.currentStopAndGoNode.getFirst() < timer.stopAndGoWaitTimeTicks) {
            timer.currentStopAndGoNode.setFirst(timer.currentStopAndGoNode.getFirst() + 1);
        }
    }

    /**
     * True only after the full wait has passed at this same node, so finishing a wait at one node
     * does not count for another.
     */
    public boolean isStopAndGoComplete(Node node) {
        return this.timer.currentStopAndGoNode != null &&
                this.timer.currentStopAndGoNode.getFirst() >= this.timer.stopAndGoWaitTimeTicks &&
                this.timer.currentStopAndGoNode.getSecond().equals(node);
    }

    /**
     * A new wait can only start when there is none or the previous one has finished; the wait
     * length is redrawn with MathUtil.randomInt(25, 10) ticks.
     */
    public boolean tryInitStopAndGo(Vector3i nodePos) {
        if (this.timer.currentStopAndGoNode == null ||
                this.timer.currentStopAndGoNode.getFirst() >= this.timer.stopAndGoWaitTimeTicks) {
            this.timer.currentStopAndGoNode = new Tuple2d<>(0, nodePos);
            this.timer.stopAndGoWaitTimeTicks = MathUtil.randomInt(25, 10);
            return true;
        }

        return false;
    }

    /**
     * Returns true when the obstacle is added to this tick's obstacle list. Vehicles that are
     * locked in a blocking cycle with this one, overlapping obstacles this vehicle has priority
     * over, and obstacles the communication handler allows are all skipped.
     */
    public boolean tryAddNearbyObstacle(Obstacle obstacle) {
        boolean isVehicleObstacle = false;

        if (obstacle instanceof Vehicle) {
            isVehicleObstacle = true;
            final Vehicle vehicleObstacle = (Vehicle) obstacle;

            if (isVehicleLockedWith(vehicleObstacle)) {
                return false;
            }
        }

        // When collision frames already overlap, a non-vehicle obstacle is always ignored. Of two
        // overlapping vehicles, the one with the lower id ignores the other: ids 3 and 7 mean
        // vehicle 3 drops 7 while 7 keeps 3.
        if (
                obstacle.getCollisionFrame().intersects(getCollisionFrame())
        ) {
            // Random Priority is given if there is a clash
            if (!isVehicleObstacle) {
                return false;
            } else if (hasRandomPriorityOver((Vehicle) obstacle)) {
                return false;
            }
        }

        if (communicationHandler.canObstacleBeIgnored(obstacle)) {
            return false;
        }

        this.nearbyObstacles.add(obstacle);
        return true;
    }

    /**
     * A point counts as behind the vehicle when it lies on the right side of rightFacingBackLine,
     * which starts at the rear end and points to the vehicle's side.
     */
    public boolean isPositionBehindVehicle(Vector3d position) {
        return MathUtil.isPointRightOfLine(rightFacingBackLine.getX1(), rightFacingBackLine.getY1(),
                rightFacingBackLine.getX2(), rightFacingBackLine.getY2(),
                position.x, position.z);
    }

    public boolean hasRandomPriorityOver(Vehicle other) {
        return other.id > this.id;
    }

    public List<Obstacle> getNearbyObstacles() {
        return new ArrayList<>(nearbyObstacles);
    }

    public void setNearbyObstacles(List<Obstacle> nearbyObstacles) {
        this.nearbyObstacles = nearbyObstacles;
    }

    public void clearNearbyObstacles() {
        this.nearbyObstacles.clear();
    }

    public int getLane() {
        return currentPathableLocation != null ? currentPathableLocation.getLane() : -1;
    }

    public float getLaneProgress() {
        return currentPathableLocation != null ? currentPathableLocation.getLaneProgress() : -1.f;
    }

    /**
     * Takes the first node's speed limit in m/t, caps it at the vehicle's maximum speed, scales it
     * by 1 + aggressiveness and never returns below 0. For example, 50 km/h is about 0.694 m/t,
     * and with aggressiveness 0.1 it becomes about 0.764 m/t.
     */
    public double getSpeedLimitMPT() {
        final RoadSegment curRoadSegment = getCurrentRoadSegment();

        if (curRoadSegment == null) {
            return SpeedManager.kmhToMPT(SpeedManager.FALL_BACK_SPEED_LIMIT_KMH);
        } else {
            double speedLimit = SpeedManager.kmhToMPT(curRoadSegment.getFirstNode().getActualSpeedLimitKMH());
            if (speedLimit > this.getMaxSpeedMetersPerTick()) {
                speedLimit = this.getMaxSpeedMetersPerTick();
            }
            return Math.max(0, speedLimit+ speedLimit * aiProperties.getAggressiveness());
        }
    }

    public int passengerCount() {
        int count = 0;
        for (Seat seat : seats) {
            if (seat.getPassenger() != null)
                count++;
        }
        return count;
    }

    /**
     * Returns one entry per seat, in seat order, with null for empty seats.
     */
    public List<Passenger> getSeatContents() {
        ArrayList<Passenger> passengers = new ArrayList<>();
        for (Seat seat : seats) {
            passengers.add(seat.getPassenger());
        }
        return passengers;
    }

    /**
     * Tries the seat closest to the preferred position first, then any free seat; the entity is
     * only attached and the client updated when a seat was found and the world entity is alive.
     */
    public void addPassenger(WrapperEntity entity, Vector3d preferredSeat) {
        Passenger passenger = new Passenger(entity.getId());
        int seatIndex = putInClosestSeat(passenger, preferredSeat);
        if (seatIndex == -1)
            seatIndex = putInFirstAvailableSeat(passenger);

        if (seatIndex == -1)
            return;

        if (isEntityAlive()) {
            vehicleEntity.addPassenger(entity);

            // Texture update
            updateClientSideVehicleEntity();
        }
    }

    /**
     * Empties only the first seat that holds this entity and sends a texture update for it.
     */
    public void removePassenger(WrapperEntity entity) {
        for (Seat seat : seats) {
            if (seat.getPassenger() != null &&
                    seat.getPassenger().isEntityPassenger() &&
                    seat.getPassenger().getEntityId() == entity.getId()) {
                seat.setPassenger(null);

                // Texture update
                updateClientSideVehicleEntity();
                break;
            }
        }
    }

    public int putInFirstAvailableSeat(Passenger passenger) {
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).getPassenger() == null) {
                seats.get(i).setPassenger(passenger);
                return i;
            }
        }

        return -1;
    }

    /**
     * Seat offsets are rotated by the vehicle's yaw before measuring, and seats are tried from
     * nearest to farthest until a free one is found; the result is -1 when all seats are taken.
     */
    public int putInClosestSeat(Passenger passenger, Vector3d pos) {
        final HashMap<Double, Integer> distanceToSeat = new HashMap<>();

        final ArrayList<Double> allDistances = new ArrayList<>();

        for (int i = 0; i < seats.size(); i++) {
            final Vector3d seatPosition = seats
                    .get(i)
                    .position.rotateY((float) Math.toRadians(-getPosition().getYaw()));
            final double dist = seatPosition.distanceTo(pos);
            allDistances.add(dist);
            distanceToSeat.put(dist, i);
        }

        Collections.sort(allDistances);

        for (double dist : allDistances) {
            int seatIndex = distanceToSeat.get(dist);
            final Seat seat = seats.get(seatIndex);
            if (seat.getPassenger() != null)
                continue;

            seat.setPassenger(passenger);
            return seatIndex;
        }

        return -1;
    }

    /**
     * Builds a new single-route journey of about journeyLength metres. It continues along the rest
     * of the current route when asked, and otherwise starts on the segment under the vehicle; the
     * route is then extended at random.
     */
    public Journey planDynamicJourneyFromCurrentLocation(double journeyLength, boolean tryFollowCurrentRoute,
                                                         @Nullable Comparator<RoadSegment> roadSegmentPrioritizer) {
        if (currentPathableLocation == null)
            return null;

        List<RoadSegment> roadSegments = new ArrayList<>();

        Route route = getRoute();

        if (tryFollowCurrentRoute && route != null) {
            double currentDistance = 0;
            // Counts only the length of segments after the current one, since the vehicle is
            // already partway along the current segment.
            for (int i = currentRoadSegmentIndex; i < route.getRoadSegments().size(); i++) {
                RoadSegment rs = route.getRoadSegments().get(i);
                roadSegments.add(rs);
                if (i > currentRoadSegmentIndex)
                    currentDistance += rs.getMinLength();
            }

            Routing.buildRandomPathFromRoadSegment(
                    this, roadSegments.get(roadSegments.size() - 1), currentPathableLocation.getLane(),
                    journeyLength, false, true, roadSegments, currentDistance, roadSegmentPrioritizer
            );
        } else {
            roadSegments.add(currentPathableLocation.getRoadSegment());
            Routing.buildRandomPathFromRoadSegment(
                    this, currentPathableLocation.getRoadSegment(),
                    currentPathableLocation.getLane(), journeyLength, false, true, roadSegments, 0,
                    roadSegmentPrioritizer
            );
        }

        // A route with fewer than two segments cannot continue from the current segment, so no
        // journey is returned.
        if (roadSegments.size() < 2)
            return null;

        // The new route begins with the segment the vehicle is on, so index 0 is correct for it;
        // the index is reset here even though the journey is not set yet.
        currentRoadSegmentIndex = 0;
        final Route newRoute = new Route(roadSegments);
        final Journey newJourney = new Journey(new DirectRouteProvider(newRoute));

        return newJourney;
    }

    /**
     * Takes a copy of the pending display ids and clears the flags before sending, so updates
     * queued later start a new batch.
     */
    public void updateClientSideVehicleEntity() {
        if (!isEntityAlive())
            return;

        // Texture update
        final Set<String> displaysToUpdate = new HashSet<>(this.displaysToUpdate);
        updateClientSideEntity = false;
        this.displaysToUpdate.clear();

        TSNetwork.sendToAllAround2d(
                new PacketUpdateVehicle(vehicleEntity.getId(), this, displaysToUpdate),
                vehicleEntity.getWorld(),
                vehicleEntity.getX(),
                vehicleEntity.getZ(),
                CommonConfigValues.vehicleViewDistance * 2
        );
    }

    /**
     * Remove this vehicle from the simulation
     */
    public void remove() {
        // Guarded so repeated calls do not remove the entity or unregister the vehicle twice.
        if (isRemoved())
            return;

        removed = true;

        if (isEntityAlive()) {
            vehicleEntity.remove();
        }

        TrafficSimulation simulation = TrafficSimulation.get(world);
        simulation.removeVehicle(this);
    }

    /**
     * Removes the vehicle from the simulation and drops all items
     */
    public void destroy() {
        // Drops items only on the first call; after that the removed flag makes this do nothing.
        if (isRemoved())
            return;

        dropInventoryContents();
        remove();
    }

    /**
     * Every inventory slot is spawned one block above the vehicle and then emptied.
     */
    private void dropInventoryContents() {
        WrapperItemStack itemStack;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            itemStack = inventory.getItem(i);

            world.addItemEntity(itemStack, getX(), getY() + 1, getZ());

            inventory.setItem(i, WrapperItemStack.EMPTY);
        }
    }

    public void updateEntityPosition() {
        vehicleEntity.moveTo(position.getX(), position.getY(), position.getZ(), position.getYaw(),
                position.getPitch());
    }

    /**
     * Replaces any live entity and sets a 20-tick cooldown. If the world rejects the new entity,
     * the reference is cleared so a later tick can try again.
     */
    private void spawnEntity() {
        if (isEntityAlive())
            vehicleEntity.remove();

        timer.ticksUntilNextSpawn = 20;

        vehicleEntity = type.createEntity(world, this);
        updateEntityPosition();

        if (!world.addFreshEntity(vehicleEntity)) {
            vehicleEntity = null;
        }
    }

    /**
     * The remover item destroys the vehicle and drops its inventory; the inspector item starts an
     * inspection session for the player.
     */
    public void ontRightClicked(WrapperPlayer player, WrapperItemStack itemStack) {
        WrapperItem item = itemStack.getItem();

        if (item instanceof ItemVehicleRemover) {
            destroy();
        } else if (item instanceof ItemInspector) {
            ItemInspector.startInspecting(player, this);
        }
    }

    /**
     * Checks every traffic light the node yields to and returns true as soon as the predicate
     * accepts one light's response; positions with no light registered are skipped.
     */
    public boolean forEachTrafficLightResponseAt(Node node, Predicate<BulbResponse> responseConsumer) {
        for (BlockPos tlPos : node.getTrafficLightsToYieldTo()) {
            final TrafficLight trafficLight = this.getSimulation().getTrafficLight(tlPos);
            if (trafficLight == null)
                continue;

            final BulbResponse action =
                    trafficLight.findState(simulation).getAppropriateResponse(trafficLight);

            if (responseConsumer.test(action))
                return true;
        }

        return false;
    }

    /**
     * Must stop when any light at the node does not show GO and the vehicle can still stop before
     * the node. If the node is not on the route within planning distance, the distance is -1, so
     * the vehicle never stops for it.
     */
    public boolean mustStopForTrafficLightAtNode(Node node) {
        return this.forEachTrafficLightResponseAt(node, response -> {
            if (response == BulbResponse.GO)
                return false;

            Tuple3d<Node, Double, List<Lane>> tuple = Routing.calculateDistanceToNodeOnRouteInLane(
                    this.getRoute(),
                    this.getCurrentRoadSegmentIndex(),
                    this.getLane(),
                    this.getCurrentPathableLocation().getLaneProgress(),
                    Routing.getPlanningAheadDistance(this),
                    (lane, n) -> n.equals(node)
            );

            double distanceToStopLine = (tuple.getFirst() != null ? tuple.getSecond() : -1);

            double stoppingDistance = this.getStoppingDistance();

            // Too close to brake in time means driving on. For example, with 12 m needed to stop
            // and 8 m left to the line, the vehicle continues.
            if (stoppingDistance > distanceToStopLine)
                return false;

            // At stop-and-go lights, a stopped vehicle starts its wait, and the light stops
            // blocking once the wait at this node has finished.
            if (response == BulbResponse.STOP_AND_GO) {
                if (this.isStopAndGoComplete(node)) {
                    return false;
                } else if (this.getSpeed() == 0) {
                    this.tryInitStopAndGo(node);
                }
            }

            return true;
        });
    }

    /**
     * Validates whether vehicle this depends on other to continue.<br>
     * Returns true if vehicle <b>other</b> will also not continue when vehicle <b>this</b> won't.
     *
     * @param other the other vehicle to check for.
     * @return true if vehicle <b>this</b> depends on vehicle <b>other</b>
     */
    public boolean isVehicleLockedWith(Vehicle other) {
        return isVehicleLockedWith(other, 50, 0);
    }

    /**
     * Follows the chain of blocking obstacles from other. It returns true when the chain leads
     * back to this vehicle, which means a cycle, and gives up after 50 steps or at any non-vehicle
     * or missing obstacle.
     */
    private boolean isVehicleLockedWith(Vehicle other, int maxSearchDepth, int curSearchDepth) {
        if (curSearchDepth > maxSearchDepth) {
            return false;
        }

        Obstacle otherObstacle = other.getPathPlanner().getObstacleThatCutDefinitePath();
        if (otherObstacle == null) {
            return false;
        }

        // On the first step, a lock only counts when this vehicle is itself blocked by other.
        if (curSearchDepth == 0 && this.getPathPlanner().getObstacleThatCutDefinitePath() != other) {
            return false;
        }

        if (otherObstacle == this) {
            return true;
        }

        if (!(otherObstacle instanceof Vehicle)) {
            return false;
        }

        return isVehicleLockedWith((Vehicle) otherObstacle, maxSearchDepth, curSearchDepth + 1);
    }

    public boolean isStopped() {
        return speed == 0;
    }

    /**
     * Stopped and with no definite path left to move along.
     */
    public boolean isFullyStopped() { // Checks if stopped and cant move.
        return isStopped() && pathPlanner.getDefinitePath().length() == 0;
    }

    /**
     * Finds the first node within planning distance whose speed limit is lower than the current
     * speed, converted from km/h with /3.6/20, so 36 km/h is 0.5 m/t. The vehicle must brake when
     * it takes at least as many ticks to slow to that limit as it takes to reach the node.
     */
    public boolean mustSlowDownForUpcomingSpeedLimit() {
        final Route route = getRoute();

        if (route == null || getCurrentPathableLocation() == null)
            return false;

        final Tuple3d<Node, Double, List<Lane>> tuple =
                Routing.calculateDistanceToNodeOnRouteInLane(
                        route,
                        getCurrentRoadSegmentIndex(),
                        getLane(),
                        getCurrentPathableLocation().getLaneProgress(),
                        Routing.getPlanningAheadDistance(this),
                        (lane, n) -> n.getActualSpeedLimitKMH() > 0 &&
                                (n.getActualSpeedLimitKMH() / 3.6 / 20) < speed
                );

        if (tuple.getFirst() == null) {
            return false;
        }

        final double lowerSpeedLimit = (tuple.getFirst().getActualSpeedLimitKMH() / 3.6 / 20);

        final double ticksToReachNewSpeedLimit = PathMath.ticksToReachSpeed(
                speed,
                getBaseDeceleration(),
                lowerSpeedLimit
        );

        final double ticksToReachNode = PathMath.ticksToTravelDistance(
                speed,
                this.getAccelerationBasedOnSpeedLimit(),
                this.getSpeedLimitMPT(),
                tuple.getSecond()
        );

        return ticksToReachNewSpeedLimit >= ticksToReachNode;
    }

    @Override
    public @Nullable
    Collection<AxisAlignedBB> getHitBoxes() {
        // The list holds the vehicle's box first, then one per trailer; a trailer with no location
        // yet gets an empty box so the indexes still match trailer order.
        final Collection<AxisAlignedBB> hitboxes = new ArrayList<>();

        hitboxes.add(Movable.getBoundingBox(
                this.type,
                this.position,
                MathUtil.calculateViewVector(position.getPitch(), position.getYaw()),
                position.getYaw()
        ));


        for (int i = 0; i < trailers.size(); i++) {
            final Trailer trailer = trailers.get(i);
            final AxisAlignedBB hitbox;
            if (trailer.getLocation() != null) {
                hitbox = Movable.getBoundingBox(
                        trailer.getTrailerType(),
                        trailer.getLocation(),
                        MathUtil.calculateViewVector(trailer.getXRotation(), trailer.getYRotation()),
                        trailer.getYRotation()
                );
            } else {
                hitbox = new AxisAlignedBB(0, 0, 0, 0, 0, 0);
            }
            hitboxes.add(hitbox);
        }

        return hitboxes;
    }

    /**
     * Returns -1 when there is no current segment, and 0 when the stored count belongs to a
     * different upcoming node.
     */
    public int getTicksYieldingOnCurrentRoadSegment() {
        final RoadSegment cur = getCurrentRoadSegment();

        if (cur == null)
            return -1;

        return (timer.ticksOnRoadSegmentYielding.getFirst().equals(cur.getSecondNode()) ?
                timer.ticksOnRoadSegmentYielding.getSecond() :
                0);
    }

    /**
     * Builds the frame on first use if tick has not built it yet.
     */
    @Override
    public CollisionFrame getCollisionFrame() {
        if (this.collisionFrame == null) {
            calculateCollisionFrame();
        }

        return this.collisionFrame;
    }

    public void onEntityDespawn() {
        vehicleEntity = null;
    }

    /**
     * Spawning waits for the cooldown to reach exactly 0 and is skipped when the entity would
     * despawn at once at this position.
     */
    private boolean canSpawnEntity() {
        return timer.ticksUntilNextSpawn == 0 && !isEntityAlive() &&
                !VehicleEntity.shouldDespawn(world, getX(), getY(), getZ(), trailers);
    }

    /**
     * Vehicles that are not persistent despawn once their despawn protection has run out and no
     * player is within the simulation's despawn distance of any body.
     */
    public boolean shouldDespawn() {
        return !persistent && timer.despawnProtectionTicks <= 0
                && !isPlayerWithinDistance(
                world, getX(), getY(), getZ(), trailers,
                simulation.nonPersistentVehicleDespawnDistance()
        );
    }

    public boolean isEntityAlive() {
        return vehicleEntity != null && vehicleEntity.isAlive();
    }

    /**
     * @return x position
     */
    public double getX() {
        return position.getX();
    }

    /**
     * @return y position
     */
    public double getY() {
        return position.getY();
    }

    /**
     * @return z position
     */
    public double getZ() {
        return position.getZ();
    }

    /**
     * @return position
     */
    @Override
    public Location getPosition() {
        return position;
    }

    /**
     * Normal movement: the previous position is copied into oldPosition, then each trailer is
     * placed from the body in front of it, front to back.
     */
    public void updatePositionAndOldPosition(GLocation position) {
        this.oldPosition = new GLocation(this.position);
        this.position = position;

        Movable towingVehicle = this;
        for (Trailer trailer : trailers) {
            trailer.calculatePosition(towingVehicle);
            towingVehicle = trailer;
        }

        updatePositionalLines();
    }

    /**
     * Teleport: old and new positions are made equal so there is no movement between them;
     * trailers and the back line are still recomputed.
     */
    public void setPositionAndOldPosition(GLocation position) {
        this.oldPosition = new GLocation(position);
        this.position = position;


        Movable towingVehicle = this;
        for (Trailer trailer : trailers) {
            trailer.calculatePosition(towingVehicle);
            towingVehicle = trailer;
        }

        updatePositionalLines();
    }

    /**
     * The back point is placed getDistancePositionToRear metres behind the position along the look
     * direction, and a 1 m side vector makes the line used by isPositionBehindVehicle.
     */
    private void updatePositionalLines() {
        final Vector3d lookAngleNormalized = getLookAngle().normalize();
        final Vector3d perpVector = lookAngleNormalized.rotateY((float) (-Math.PI / 2));
        final Vector3d backPoint = position.add(lookAngleNormalized.multiply(-getDistancePositionToRear()));
        final Vector3d backPointRight = backPoint.add(perpVector);
        rightFacingBackLine = new Line2D.Double(
                backPoint.x,
                backPoint.z,
                backPointRight.x,
                backPointRight.z
        );
    }

    public Vector3d position() {
        return position;
    }

    public Journey getJourney() {
        return journey;
    }

    public void setJourney(Journey journey) {
        this.journey = journey;
    }

    public VehicleType getType() {
        return type;
    }

    public VehicleEntity getVehicleEntity() {
        return vehicleEntity;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * @return speed in m/t
     */
    public double getSpeed() {
        return speed;
    }

    /**
     * Update speed
     *
     * @param speed speed in m/t
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    // Vehicle interface

    public double getDistancePositionToFront() {
        return this.type.length / 2;
    }

    /**
     * Includes all trailers, so the rear point is the end of the last trailer.
     */
    public double getDistancePositionToRear() {
        return getTotalLength() - getDistancePositionToFront();
    }

    /**
     * Computed once and kept in totalLength. Each trailer adds its length minus the overlap at the
     * hitch and the coupler. For example, a 10 m truck with hitch z -4 subtracts 5 + (-4) = 1, and
     * an 8 m trailer with coupler z 3 subtracts 4 - 3 = 1, giving 10 + 8 - 2 = 16.
     */
    @Override
    public double getTotalLength() {
        if (totalLength != -1) {
            return totalLength;
        }

        totalLength = this.type.length;

        for (int i = 0; i < trailers.size(); i++) {
            VehicleType towingType = i == 0 ? type : trailers.get(i - 1).getVehicleType();
            // A trailer pulled by a body without a hitch position adds no length.
            if (towingType == null || towingType.trailerHitchPosition == null) {
                continue;
            }
            VehicleType trailerType = trailers.get(i).getVehicleType();

            totalLength += trailerType.length;

            double toSubtractFromTowing = (towingType.length / 2) + towingType.trailerHitchPosition.z;
            double toSubtractFromTrailer = (trailerType.length / 2) - Math.abs(trailerType.couplerPosition.z);

            totalLength -= toSubtractFromTowing + toSubtractFromTrailer;
        }

        return totalLength;
    }

    @Override
    public double getWidth() {
        return this.type.width;
    }

    /**
     * The slowest body sets the combined top speed.
     */
    @Override
    public double getMaxSpeedMetersPerTick() {
        double m = this.type.maxSpeed;

        for (Trailer trailer : trailers) {
            if (trailer.getTrailerType().maxSpeed < m)
                m = trailer.getTrailerType().maxSpeed;
        }

        return m;
    }

    /**
     * The weakest acceleration among all bodies is used.
     */
    public double getBaseAcceleration() {
        double a = this.type.acceleration;

        for (Trailer trailer : trailers) {
            if (trailer.getTrailerType().acceleration < a)
                a = trailer.getTrailerType().acceleration;
        }

        return a;
    }

    /**
     * Keeps the largest deceleration value among all bodies; tick adds this value to speed in the
     * same way as acceleration.
     */
    public double getBaseDeceleration() {
        double d = this.type.deceleration;

        for (Trailer trailer : trailers) {
            if (trailer.getTrailerType().deceleration > d)
                d = trailer.getTrailerType().deceleration;
        }

        return d;
    }

    /**
     * Above the speed limit the vehicle is taken to be braking, otherwise accelerating; the path
     * maths uses whichever applies.
     */
    public double getAccelerationBasedOnSpeedLimit() {
        return speed > getSpeedLimitMPT() ? getBaseDeceleration() : getBaseAcceleration();
    }

    public WrapperWorld getWorld() {
        return world;
    }

    public TrafficSimulation getSimulation() {
        return simulation;
    }

    public WrapperInventory getInventory() {
        return inventory;
    }

    public void setInventory(WrapperInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public TSTexture getTexture() {
        return texture;
    }

    @Override
    public void setTexture(TSTexture texture) {
        this.texture = texture;
    }

    public List<Seat> getSeats() {
        return seats;
    }

    public Vehicle getFocusedVehicle() {
        return focusedVehicle;
    }

    public void setFocusedVehicle(Vehicle vehicle) {
        this.focusedVehicle = vehicle;
    }

    public int getRandomTicker() {
        return timer.randomTicker;
    }

    public List<Trailer> getTrailers() {
        return trailers;
    }

    public void setTrailers(List<Trailer> trailers) {
        this.trailers = trailers;
    }

    /**
     * Sum of the main type's inventory size and every trailer's.
     */
    public static int getMaxInventorySize(VehicleType type, Collection<Trailer> trailers) {
        int size = type.inventorySize;
        for (Trailer trailer : trailers) {
            size += trailer.getTrailerType().inventorySize;
        }
        return size;
    }

    /**
     * Distance covered while braking from the current speed to 0 with the base deceleration, over
     * the ticks getTicksToStop returns.
     */
    @Override
    public double getStoppingDistance() {
        return PathMath.distanceTravelledInTicks(
                speed,
                this.getBaseDeceleration(),
                0,
                getTicksToStop()
        );
    }

    public double getTicksToStop() {
        return PathMath.ticksToReachSpeed(
                speed,
                this.getBaseDeceleration(),
                0
        );
    }

    /**
     * Entry 0 replaces the main type and entry i replaces trailer i-1's type, so the list must not
     * have more entries than trailers plus one. Clients are only updated when an entity exists.
     */
    public void setVehicleTypesAndUpdate(List<VehicleType> vehicleTypes) {
        this.type = vehicleTypes.get(0);
        for (int i = 1; i < vehicleTypes.size(); i++) {
            this.trailers.get(i - 1).setTrailerType(vehicleTypes.get(i));
        }

        if (this.getVehicleEntity() == null)
            return;

        TSNetwork.sendToAllAround2d(
                new PacketUpdateVehicle(vehicleEntity.getId(), this, displaysToUpdate),
                vehicleEntity.getWorld(),
                vehicleEntity.getX(),
                vehicleEntity.getZ(),
                CommonConfigValues.vehicleViewDistance * 2
        );
    }

    @Override
    public VehicleType getVehicleType() {
        return getType();
    }

    @Override
    public GLocation getLocation() {
        return position;
    }

    @Override
    public Location getOldPosition() {
        return oldPosition;
    }

    @Override
    public Vector3d getLookAngle() {
        return MathUtil.calculateViewVector(getXRotation(), getYRotation());
    }

    @Override
    public float getYRotation() {
        return position != null ? position.getYaw() : 0;
    }

    @Override
    public float getXRotation() {
        return position != null ? position.getPitch() : 0;
    }

    public boolean isParking() {
        return this.timer.parkingTimeTicks > 0;
    }

    public int getParkingTimeTicks() {
        return this.timer.parkingTimeTicks;
    }

    public int getDespawnProtectionTicks() {
        return this.timer.despawnProtectionTicks;
    }

    public void setDespawnProtectionTicks(int despawnProtectionTicks) {
        this.timer.despawnProtectionTicks = despawnProtectionTicks;
    }

    public ServerLightController getLightController() {
        return lightController;
    }

    public long getId() {
        return id;
    }

    public PathPlanner getPathPlanner() {
        return pathPlanner;
    }

    public Route getRoute() {
        return this.journey.getCurrentRoute();
    }

    public int getCurrentRoadSegmentIndex() {
        return currentRoadSegmentIndex;
    }

    /**
     * Returns null while the index is -1 or no route is active.
     */
    public RoadSegment getCurrentRoadSegment() {
        if (currentRoadSegmentIndex == -1 || journey.getCurrentRoute() == null) {
            return null;
        }

        return this.journey.getCurrentRoute().getRoadSegments().get(currentRoadSegmentIndex);
    }

    public PathableLocation getCurrentPathableLocation() {
        return currentPathableLocation;
    }

    /**
     * Updates the vehicles position together with its gear and current pathable location.
     *
     * @param currentPathableLocation the pathable location that represents the vehicle.
     */
    public void setLocationAndOldLocationAndPathableLocation(PathableLocation currentPathableLocation, byte gear) {
        this.setPositionAndOldPosition(
                new GLocation(gear, currentPathableLocation)
        );
        this.lastSavePathableLocation = currentPathableLocation;
        this.currentPathableLocation = currentPathableLocation;
    }

    /**
     * Gap from the position to the obstacle: half the vehicle length plus the aggressiveness-based
     * gap.
     */
    public double minForwardDistanceToObstacle() {
        return this.getDistancePositionToFront() + this.rawDistanceFrontToObstacle();
    }

    /**
     * Gap kept in front of the vehicle. For example, aggressiveness 0.1 gives 2.5 - 0.5 = 2 m,
     * -0.1 gives 3 m, and anything above 0.3 gives the 1 m floor.
     */
    public double rawDistanceFrontToObstacle() {
        return Math.max(1, 2.5 - (5 * aiProperties.getAggressiveness()));
    }

    public double minSidewaysDistanceToObstacle() {
        return getWidth() / 2;
    }

    @Override
    public Path getPath() {
        return getPathPlanner().getDefinitePath();
    }

    /**
     * Built once from the dimensions and the aggressiveness-based clearances and then reused.
     */
    @Override
    public PatherExpanse getPatherExpanse() {
        if (patherExpanse == null) {
            patherExpanse = new PatherExpanse(
                    this.getDistancePositionToFront(),
                    this.getDistancePositionToFront(),
                    this.getWidth() / 2,
                    this.getHeight(),
                    this.minForwardDistanceToObstacle(),
                    this.minForwardDistanceToObstacle(),
                    this.minSidewaysDistanceToObstacle(),
                    this.greatestExtend()
            );
        }

        return patherExpanse;
    }

    /**
     * When the given path is shorter than distance, it is extended along the route from its end,
     * or from the vehicle when it is empty, and cut at the first collision with a nearby obstacle
     * that the predicate accepts.
     */
    @Override
    public Path getExtendedPath(Path path, double distance, Predicate<Obstacle> obstaclePredicate) {
        Path result = path;
        if (getRoute() != null && result.length() < distance) {
            Location pathEnd;
            if (result.isEmpty()) {
                pathEnd = this.getLocation();
            } else {
                pathEnd = result.getEnd();
            }

            result = Routing.extendPathAlongRoute(
                    this.getRoute(),
                    this.getCurrentRoadSegmentIndex(),
                    result,
                    pathEnd,
                    distance - result.length()
            );

            final List<Obstacle> obstacles = new ArrayList<>();

            for (final Obstacle potentialObstacle : this.getNearbyObstacles()) {
                if (obstaclePredicate.test(potentialObstacle))
                    obstacles.add(potentialObstacle);
            }

            if (!obstacles.isEmpty()) { // Only calculate if there is something around
                result = CollisionHandler.cutPathAtCollision(this, result,
                        obstacles, this.rawDistanceFrontToObstacle(),
                        transformer -> transformer.pathOther = null).getFirst();
            }
        }

        return result;
    }

    @Override
    public double distanceTravelledInTicks(double ticks) {
        return PathMath.distanceTravelledInTicks(
                this.speed,
                this.getAccelerationBasedOnSpeedLimit(),
                this.getSpeedLimitMPT(),
                ticks
        );
    }

    /**
     * Approximate because it uses each segment's minimum length and counts the full length of the
     * current segment. A node is found on any segment reached before the running total hits the
     * distance.
     */
    @Override
    public boolean isNodeOnRouteApproximatelyWithinDistance(Node node, double distance) {
        if (this.getRoute() == null)
            return false;

        int i = this.getCurrentRoadSegmentIndex();

        double distanceTravelled = 0;
        while (i < this.getRoute().getRoadSegments().size() && distanceTravelled < distance) {
            final RoadSegment rs = this.getRoute().getRoadSegments().get(i);
            if (rs.hasNode(node))
                return true;

            distanceTravelled += rs.getMinLength();
            i++;
        }

        return false;
    }

    @Override
    public double getSpeedMetersPerTick() {
        return speed;
    }

    /**
     * Greatest reach from the position: to the front, to the end of the last trailer, or to either
     * side.
     */
    @Override
    public double greatestExtend() {
        return Math.max(Math.max(this.getDistancePositionToFront(), this.getDistancePositionToRear()), this.getWidth() / 2);
    }

    @Override
    public double getHeight() {
        return this.type.height;
    }

    @Override
    public String getObstacleIdentifier() {
        return Obstacle.identifierFrom(this);
    }

    /**
     * Search radius for obstacles: the distance covered over 20 ticks, plus the longer of the path
     * and the planning distance, plus the greatest extent, plus a 20 m margin.
     */
    public double getObstacleCheckRadius() {
        return PathMath.distanceTravelledInTicks(
                this.speed, this.getBaseDeceleration(), this.speed, 20
        ) + Math.max(this.getPath().length(), Routing.getPlanningAheadDistance(this)) + this.greatestExtend() + 20;
    }

    /**
     * One set of cylinders for the main body and one for each trailer that has a location; the
     * frame is replaced as a whole.
     */
    private void calculateCollisionFrame() {
        List<CylinderBB> hitBoxes = new ArrayList<>();
        hitBoxes.addAll(CylinderBB.fromBounds(this.position, getWidth(), this.type.length, this.getHeight()));

        for (Trailer trailer : this.trailers) {
            if (trailer.getLocation() == null)
                continue;

            hitBoxes.addAll(CylinderBB.fromBounds(
                    trailer.getLocation(), trailer.getTrailerType().width,
                    trailer.getTrailerType().length, trailer.getTrailerType().height));
        }

        this.collisionFrame = new CollisionFrame(hitBoxes);
    }

    /**
     * Returns the index of the first matching segment from the current one and the distance to its
     * start, not counting the current segment. When none matches within distance, the index is -1
     * with the distance covered.
     */
    public Tuple2d<Integer, Double> findRoadSegmentOnRoute(Predicate<RoadSegment> consumer, double distance) {
        double distanceTravelled = 0;
        for (int i = currentRoadSegmentIndex; i < getRoute().getRoadSegments().size() && !(distanceTravelled > distance); i++) {
            final RoadSegment rs = getRoute().getRoadSegments().get(i);

            if (consumer.test(rs)) {
                return new Tuple2d<>(i, distanceTravelled);
            }

            if (i != currentRoadSegmentIndex) {
                distanceTravelled += rs.getMinLength();
            }
        }

        return new Tuple2d<>(-1, distanceTravelled);
    }

    /**
     * Returns the lowest getActualSpeedLimitKMH value of the segments' first nodes within
     * distance, with no unit conversion, or -1 when no segments remain. The segment that crosses
     * the distance is still included.
     */
    public double findLowestSpeedLimitOnRouteMPT(double distance) {
        double distanceTravelled = 0;
        double lowestSpeedLimit = -1;

        for (int i = currentRoadSegmentIndex; i < getRoute().getRoadSegments().size(); i++) {
            final RoadSegment rs = getRoute().getRoadSegments().get(i);

            if (lowestSpeedLimit == -1 || lowestSpeedLimit > rs.getFirstNode().getActualSpeedLimitKMH()) {
                lowestSpeedLimit = rs.getFirstNode().getActualSpeedLimitKMH();
            }

            if (i != currentRoadSegmentIndex)
                distanceTravelled += rs.getMinLength();

            if (distanceTravelled > distance)
                break;
        }

        return lowestSpeedLimit;
    }

    /**
     * Throws RoadSegmentNotOnRouteException instead of returning -1 when the segment is not on the
     * current route.
     */
    public int getIndexOfRoadSegmentOnRouteThrows(RoadSegment roadSegment) {
        final int index = getRoute().getRoadSegments().indexOf(roadSegment);
        if (index == -1)
            throw new RoadSegmentNotOnRouteException(this.getRoute(), roadSegment);

        return index;
    }

    public boolean shouldBeSavedToDisk() {
        return true;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isDynamicDriving() {
        return dynamicDriving;
    }

    /**
     * Places the vehicle at the spawn point in gear 1; from then on updateRoute plans routes
     * itself.
     */
    public void startDynamicDriving(PathableLocation spawnPoint) {
        setLocationAndOldLocationAndPathableLocation(spawnPoint, (byte) 1);
        dynamicDriving = true;
    }

    public byte getGear() {
        return position.getGear();
    }

    public AIProperties getAIProperties() {
        return aiProperties;
    }

    public VehicleCommunicationHandler getCommunicationHandler() {
        return communicationHandler;
    }

    /**
     * Returns the interpreter only when its runtime id matches, so a request for an earlier run
     * gets null.
     */
    @Override
    public ProgramInterpreter getProgramInterpreter(int runtimeId) {
        if (programInterpreter != null && programInterpreter.getRuntimeId() == runtimeId) {
            return programInterpreter;
        }
        return null;
    }

    public ProgramInterpreter getProgramInterpreter() {
        return programInterpreter;
    }

    public void setProgramInterpreter(ProgramInterpreter programInterpreter) {
        this.programInterpreter = programInterpreter;
    }

    /**
     * Any running program is cancelled before the new one starts with a fresh context for this
     * vehicle.
     */
    public void runNewProgram(Program program) {
        if (programInterpreter != null)
            programInterpreter.terminate(ProgramExitCode.CANCELLATION);

        programInterpreter = new ProgramInterpreter(program, createContext());
        programInterpreter.run();
    }

    public ContextProvider createContext() {
        return new ContextProvider(simulation).setVehicle(this);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The flags are sent and cleared by the next updateClientSideVehicleEntity call in tick.
     */
    @Override
    public void setDisplaysShouldUpdateToClient(Set<String> affectedDisplays) {
        updateClientSideEntity = true;
        displaysToUpdate.addAll(affectedDisplays);
    }

    /**
     * Maps display identifiers to canvases across the main vehicle and trailers; with putIfAbsent,
     * the first body listed wins when two parts share an identifier.
     */
    @Override
    public Map<String, TSCanvas> getCanvasMap() {
        final Map<String, TSCanvas> canvasMap = new HashMap<>();

        for (int i = 0; i < partConfigurationMapList.size(); i++) {
            VehicleType type = i == 0 ? this.type : trailers.get(i - 1).getTrailerType();

            for (VehiclePartDisplay displayPart : type.displays) {
                final VehiclePartConfiguration configuration = partConfigurationMapList.get(i).get(displayPart.id);
                if (configuration == null || configuration.getCanvas() == null)
                    continue;

                canvasMap.putIfAbsent(displayPart.getDisplay().getIdentifier(), configuration.getCanvas());
            }
        }

        return canvasMap;
    }

    /**
     * Every part on any body whose display identifier is in the map gets that canvas, so parts
     * sharing an identifier share one canvas.
     */
    @Override
    public void setCanvasMap(Map<String, TSCanvas> canvasMap) {
        for (int i = 0; i < partConfigurationMapList.size(); i++) {
            VehicleType type = i == 0 ? this.type : trailers.get(i - 1).getTrailerType();

            for (VehiclePartDisplay displayPart : type.displays) {
                if (!canvasMap.containsKey(displayPart.getDisplay().getIdentifier()))
                    continue;

                final VehiclePartConfiguration configuration = partConfigurationMapList.get(i).get(displayPart.id);
                if (configuration == null)
                    continue;

                configuration.setCanvas(canvasMap.get(displayPart.getDisplay().getIdentifier()));
            }
        }
    }

    public List<Map<String, VehiclePartConfiguration>> getPartConfigurationMapList() {
        return partConfigurationMapList;
    }

    /**
     * Runs the program once in a throwaway interpreter that copies the given context for this
     * vehicle, and reports whether it exited with SUCCESS after a single tick.
     */
    public boolean matchesProgram(ContextProvider context, Program program) {
        ProgramInterpreter programInterpreter = new ProgramInterpreter(
                program, new ContextProvider(context).setVehicle(this)
        );
        programInterpreter.run();
        programInterpreter.tick();
        return programInterpreter.getExitCode() == ProgramExitCode.SUCCESS;
    }

    /**
     * Only sets the flag; the data goes out with the next client update in tick.
     */
    @Override
    public void updateAnimations() {
        updateClientSideEntity = true;
    }

    @Override
    public AnimationPlayer getAnimationPlayer() {
        return animationPlayer;
    }

    @Override
    public String toString() {
        return "Vehicle " + id;
    }

    @Override
    public boolean shouldStopInspecting(InspectionHandler inspectionHandler) {
        return isRemoved();
    }

    /**
     * Builds a debug snapshot: collision frame, the paths of this vehicle and of nearby moving
     * obstacles, the blocking obstacle, upcoming nodes, the running program and known obstacles.
     */
    @Override
    public Inspection createInspection(InspectionHandler inspectionHandler) {
        final Inspection inspection = new Inspection(new InspectionSubject(this.id));
        inspection.putEntry(new InspectionEntry(InspectionEntryType.COLLISION_FRAME, this.collisionFrame));

        final InspectionEntry collisionPaths = new InspectionEntry(InspectionEntryType.COLLISION_PATH);

        collisionPaths.addData(this.getPath().createCollisionPathIfAbsent(this));

        // An empty default path is used when the inspecting player is not among the nearby
        // obstacles; the player's own path is always added last.
        CollisionPath playerCollisionPath = new CollisionPath(new Path(), .5, 2, 0, 0);

        for (Obstacle obstacle : this.getNearbyObstacles()) {
            if (!(obstacle instanceof MovingObstacle))
                continue;

            MovingObstacle mo = (MovingObstacle) obstacle;

            if (inspectionHandler.getPlayer() != null && (mo instanceof EntityMO) &&
                    ((EntityMO) mo).getEntity().getId() == inspectionHandler.getPlayer().getId()) {
                playerCollisionPath = mo.getPath().createCollisionPathIfAbsent(mo);
                continue;
            }

            collisionPaths.addData(mo.getPath().createCollisionPathIfAbsent(mo));
        }

        collisionPaths.addData(playerCollisionPath);
        inspection.putEntry(collisionPaths);

        if (pathPlanner != null) {
            if (this.pathPlanner.getObstacleThatCutDefinitePath() != null) {
                inspection.putEntry(new InspectionEntry(InspectionEntryType.OBSTACLE_THAT_CUT_PATH,
                        this.pathPlanner.getObstacleThatCutDefinitePath().getObstacleIdentifier()));
            }
        }

        final InspectionEntry nextNodes = new InspectionEntry(InspectionEntryType.NEXT_NODES);

        // Lists the first node of the current segment and then the end nodes of up to six
        // segments, starting with the current one.
        if (this.currentRoadSegmentIndex != -1 && this.getRoute() != null) {
            for (int i = this.currentRoadSegmentIndex;
                 i < this.currentRoadSegmentIndex + 6 && i < this.getRoute().getRoadSegments().size();
                 i++) {
                final RoadSegment roadSegment = this.getRoute().getRoadSegments().get(i);
                if (i == this.currentRoadSegmentIndex) {
                    nextNodes.addData(roadSegment.getFirstNode());
                }
                nextNodes.addData(roadSegment.getSecondNode());
            }
        }

        inspection.putEntry(nextNodes);

        if (programInterpreter != null)
            inspection.putEntry(new InspectionEntry(
                    InspectionEntryType.RUNNING_PROGRAM_INTERPRETERS,
                    "Program:"+programInterpreter.getRuntimeId()
            ));

        final InspectionEntry knownObstaclesEntry = new InspectionEntry(InspectionEntryType.KNOWN_OBSTACLE);

        knownObstaclesEntry.addData(new ObstacleInspectionData(this, simulation));

        for (final Obstacle o : this.nearbyObstacles) {
            knownObstaclesEntry.addData(new ObstacleInspectionData(o, simulation));
        }

        inspection.putEntry(knownObstaclesEntry);

        return inspection;
    }

    /**
     * DEBUG METHODS
     */
    public VehicleTimer __DEBUG_GET_TIMER__() {
        return timer;
    }
}
