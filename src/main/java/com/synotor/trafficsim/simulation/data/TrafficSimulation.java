/*
 * Keeps one traffic simulation per world in a static map, created lazily by get and driven once
 * per tick. Each tick first handles save bookkeeping and client sync, then, unless paused, ticks
 * programs, detectors, traffic light controllers, the observer, obstacle lookup, vehicles,
 * districts and task routes. Creating or removing nodes, road segments, detectors, block
 * obstacles, traffic lights and controllers changes the shared data holder and usually also writes
 * the save data and queues the object in an update queue that tick flushes to players. A second
 * queue holds save objects back until they have stayed unchanged for a given number of ticks.
 * Vehicle ids come from one static counter shared by all worlds, which onServerAboutToStart
 * resets.
 */
package com.synotor.trafficsim.simulation.data;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.simulation.TSLogger;
import com.synotor.trafficsim.simulation.canvas.TSCustomImage;
import com.synotor.trafficsim.simulation.collision.EntityMO;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSaveChunkCache;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.districts.DistrictManager;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.Observer;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.routes.TaskRouteManager;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ProgramExitCode;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.player.VehiclePlayerControlled;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DetectorDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.ObstacleBlockObstacleDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.RunningGlobalProgramsDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightControllerDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle.VehiclesDataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Instances hold one world's live simulation state, while the static members manage the map of all
 * instances and world load and save.
 */
public class TrafficSimulation {
    //methods for all simulations

    public static void onServerAboutToStart() {
        // Resetting to -1 makes the next generateVehicleId call rescan all loaded vehicles instead
        // of continuing from a value left over in the static field.
        highestVehicleId = -1;
        simulationMap.clear();
    }

    public static void loadForWorld(WrapperWorld world) {
        // get creates and registers a simulation when the world has none, so loading always has an
        // instance to fill.
        TrafficSimulation simulation = TrafficSimulation.get(world);

        //SET UP GLOBAL SAVE DATA
        simulation.saveData.loadModStateFile();
        // Global data is read only after the mod state file is loaded, and writeToSimulation comes
        // last so it pushes the fully read save data into the live simulation.
        simulation.saveData.readGlobalData();
        simulation.saveData.writeToSimulation();
    }

    public static void saveForWorld(WrapperWorld world) {
        TrafficSimulation simulation = TrafficSimulation.get(world);
        if (simulation == null) {
            return;
        }

        // Controllers, vehicles and running programs are written into the save data first, so the
        // disk write below includes their current state.
        simulation.saveTrafficLightControllers();
        simulation.saveVehicles();
        simulation.saveRunningGlobalPrograms();

        //GLOBAL SAVE DATA
        simulation.flushSaveToDiskQueue(true);
        // Queued delayed saves are force-flushed just before this, so no pending object is left
        // out of the disk write; the mod state file is saved last.
        simulation.saveData.saveToDisk();
        simulation.saveData.saveModStateFile();
    }

    /**
     * Keyed by world; entries are added only by get and dropped all at once by
     * onServerAboutToStart.
     */
    private static Map<WrapperWorld, TrafficSimulation> simulationMap = new HashMap<>();

    /**
     * Creates a simulation with the full constructor when none exists, so this never returns null.
     */
    public static TrafficSimulation get(WrapperWorld world) {
        TrafficSimulation simulation = simulationMap.get(world);
        if (simulation == null) {
            simulation = new TrafficSimulation(world);
            simulationMap.put(world, simulation);
        }
        return simulation;
    }

    public static Collection<TrafficSimulation> getAll() {
        return simulationMap.values();
    }

    public static double getPlayerLoadChunkDistance() {
        return 300;
    }

    //SIMULATION INSTANCE

    private ArrayList<Vehicle> vehicles = new ArrayList<>();
    /**
     * Static, so ids stay unique across every world's simulation; -1 means the counter has not yet
     * been set from existing vehicles.
     */
    private static long highestVehicleId = -1;
    /**
     * Cache of entity obstacles keyed by entity id, filled by findObstaclesAroundExcludingEgo and
     * emptied every 100 ticks in tick.
     */
    private HashMap<Integer, Obstacle> allEntityObstacles = new HashMap<>();
    private TrafficSimulationData data;

    /**
     * Ticked every tick, and asked by tryUnloadData to unload save data chunks.
     */
    private GlobalSaveChunkCache globalSaveChunkCache;

    private TSSaveData saveData; //SAVE DATA
    private Observer observer = new Observer();
    private final TSLogger logger = new TSLogger();

    private RoadNetwork roadNetwork;
    private DistrictManager districtManager;
    private TaskRouteManager taskRouteManager;

    /**
     * Counts every tick, paused ones included, and drives the 100-tick obstacle cache reset and
     * unload checks.
     */
    private long ticksRunning = 0;

    private final WrapperWorld world;
    /**
     * A set, so an object queued several times before a flush is synced only once.
     */
    private Set<Object> updateQueue = new HashSet<>();
    /**
     * Value array: index 0 counts ticks since the object was queued, index 1 is how many such
     * ticks must pass before it is handed to the save data.
     */
    private Map<TSDataFileObject, int[]> saveToDiskQueue = new HashMap<>();

    /**
     * When set, tick stops after the save, sync and chunk cache work.
     */
    private boolean paused = false;
    private boolean spawnersPaused = false;
    private boolean vehiclesStopped = false;
    private boolean vehiclePathPlannerStopped = false;

    private List<ProgramInterpreter> runningPrograms = new ArrayList<>();

    /**
     * Sets only the world and an empty data holder; save data, road network, district and route
     * managers and chunk cache stay null, and the boolean is not read.
     */
    public TrafficSimulation(WrapperWorld world, boolean clientSide) {
        this.world = world;
        data = new TrafficSimulationData();
    }

    /**
     * Full constructor used by get; each helper receives this instance.
     */
    public TrafficSimulation(WrapperWorld world) {
        this.world = world;
        data = new TrafficSimulationData();

        saveData = new TSSaveData(this);  //SAVE DATA
        roadNetwork = new RoadNetwork(this);
        districtManager = new DistrictManager(this);
        taskRouteManager = new TaskRouteManager(this);
        globalSaveChunkCache = new GlobalSaveChunkCache(this);
    }

    /**
     * Save, sync and chunk cache work comes before the pause check, so edits are still synced and
     * saved while the simulation is paused; everything after the check runs only when not paused.
     */
    public void tick() {
        ticksRunning++;

        //TICK SAVE DATA
        saveData.tick();

        // Sends out everything queued by edits since the last tick.
        if (!updateQueue.isEmpty()) {
            flushUpdateQueue();
        }

        if (!saveToDiskQueue.isEmpty()) {
            // Counters go up after the flush, so an entry queued with a threshold of 20 is checked
            // with counts 0 through 20 and handed to the save data on the 21st tick after
            // queueing; queueing it again resets the count to 0.
            flushSaveToDiskQueue(false);
            for (TSDataFileObject obj : saveToDiskQueue.keySet()) {
                saveToDiskQueue.get(obj)[0]++;
            }
        }

        //TICK GLOBAL SAVE DATA CHUNK CACHE
        globalSaveChunkCache.tick();

        // Everything below, including program and vehicle ticks, is skipped while paused.
        if (isPaused()) {
            return;
        }

        // Start time for measuring how long the active part of the tick takes.
        long startNanos = System.nanoTime();

        // Iterates a copy because stopProgram removes terminated interpreters from the live list
        // inside this loop.
        for (ProgramInterpreter interpreter : getRunningPrograms()) {
            interpreter.tick();
            if (interpreter.isTerminated()) {
                stopProgram(interpreter.getProgram().getGlobalDataID());
            }
        }

        // Order per tick: detectors, controllers, observer, obstacle refresh, player-controlled
        // vehicles, simulated vehicles, districts, task routes.
        for (Detector detector : data.getDetectors().values()) {
            detector.tick(this);
        }

        for (TrafficLightController trafficLightController : data.getTrafficLightControllers().values()) {
            trafficLightController.tick();
        }

        observer.tick(this);

        // On ticks 100, 200 and so on the entity obstacle cache is emptied and every vehicle
        // rescans, so the cache is rebuilt from entities still found in the world.
        boolean clearAllEntities = ticksRunning % 100 == 0;
        if (clearAllEntities) {
            allEntityObstacles.clear();
        }

        // Iterates the live list directly, so nothing called in this loop may add or remove
        // vehicles.
        for (Vehicle vehicle : vehicles) {
            //only run this nearby obstacle check for vehicles that really need it
            if (!clearAllEntities && vehicle.getDespawnProtectionTicks() == 0 && !vehicle.getPathPlanner().shouldRecalculatePath()) {
                continue;
            }

            // Between full rescans only vehicles with despawn protection left or a pending path
            // recalculation get here; their obstacle list is rebuilt from scratch.
            vehicle.clearNearbyObstacles();

            double obstacleCheckRadius = vehicle.getObstacleCheckRadius();

            //entities are only considered as obstacles when a player is within 300 blocks
            boolean checkForEntities = Vehicle.isPlayerWithinDistance(world, vehicle.getX(), vehicle.getY(), vehicle.getZ(), vehicle.getTrailers(), 300);
            // The query excludes the vehicle itself, and tryAddNearbyObstacle decides whether each
            // result is kept.
            for (Obstacle o : findObstaclesAroundExcludingEgo(vehicle, vehicle.getX(), vehicle.getY(), vehicle.getZ(), obstacleCheckRadius, checkForEntities, null)) {
                vehicle.tryAddNearbyObstacle(o);
            }
        }

        // Player-ridden entities found by the obstacle lookup are ticked here, before the
        // simulated vehicles move.
        for (Obstacle obstacle : allEntityObstacles.values()) {
            if (obstacle instanceof VehiclePlayerControlled) {
                ((VehiclePlayerControlled) obstacle).tick();
            }
        }

        // getVehicles returns a copy, so vehicles may add or remove vehicles while ticking.
        for (Vehicle vehicle : getVehicles()) {
            vehicle.tick();
        }

        // The district manager is skipped while no district global data exists.
        if (!GlobalSimulationData.getList(this, GlobalDataType.DISTRICT).isEmpty()) {
            districtManager.tick();
        }

        taskRouteManager.tick();

        // Uses the same 100-tick cadence as the obstacle reset; save data chunks not checked
        // within 100 ticks may be unloaded.
        if (ticksRunning % 100 == 0) {
            tryUnloadData(100);
        }

        long nanoRunTimeDifference = System.nanoTime() - startNanos;
    }

    /*
     * Will try to unload chunks that haven't been checked in the given amount of ticks
     *
     * This is called by:
     * @see TrafficSimulation#tick()
     */
    private void tryUnloadData(int ticksBetweenChecks) {
        globalSaveChunkCache.tryUnloadSaveDataChunks(ticksBetweenChecks);
    }

    /**
     * Config view distance plus a 70-block margin, e.g. a view distance of 200 gives 270.
     */
    public double nonPersistentVehicleDespawnDistance() {
        return CommonConfigValues.vehicleViewDistance + 70D;
    }

    /**
     * Syncs each queued object by its type: simulation objects go into every player's unsynced
     * data with a removal flag taken from whether the live data still holds them, block-backed
     * objects also get a block update, paint chunks are queued per save chunk, and custom images
     * are sent as packets.
     */
    private void flushUpdateQueue() {
        for (Object obj : updateQueue) {
            WrapperTileEntity tileEntityToUpdate = null;
            // Adds every outgoing segment of the node and marks the node for removal once the node
            // map no longer contains it; players without unsynced data are skipped.
            if (obj instanceof Node) {
                Node node = (Node) obj;
                ServerPlayerData.forEach(world, spd -> {
                    if (spd.dataSync.unsyncedSimulationData == null) {
                        return;
                    }
                    for (RoadSegment rs : node.getOutgoingRoadSegments()) {
                        spd.dataSync.unsyncedSimulationData.getData().addRoadSegment(rs);
                    }
                    spd.dataSync.markSimulationDataForRemoval(node, !data.getAllNodes().containsKey(node));
                });
                tileEntityToUpdate = world.getBlockEntity(node.getBlockPos());
            } else if (obj instanceof RoadSegment) {
                RoadSegment roadSegment = (RoadSegment) obj;
                // Computed once outside the per-player loop because it does not depend on the
                // player.
                boolean remove = !data.getRoadSegments().contains(roadSegment);
                ServerPlayerData.forEach(world, spd -> {
                    if (spd.dataSync.unsyncedSimulationData == null) {
                        return;
                    }
                    spd.dataSync.unsyncedSimulationData.getData().addRoadSegment(roadSegment);
                    spd.dataSync.markSimulationDataForRemoval(roadSegment, remove);
                });
            } else if (obj instanceof TrafficLight) {
                // Traffic lights and block obstacles only trigger a block update, with no entry in
                // player sync data.
                tileEntityToUpdate = world.getBlockEntity(((TrafficLight) obj).getPosition());
            } else if (obj instanceof ObstacleBlockObstacle) {
                tileEntityToUpdate = world.getBlockEntity(((ObstacleBlockObstacle) obj).getBlockPosition());
            } else if (obj instanceof TrafficLightController) {
                TrafficLightController controller = (TrafficLightController) obj;
                ServerPlayerData.forEach(world, spd -> {
                    if (spd.dataSync.unsyncedSimulationData == null) {
                        return;
                    }
                    spd.dataSync.unsyncedSimulationData.getData().getTrafficLightControllers().put(controller, controller);
                    spd.dataSync.markSimulationDataForRemoval(controller, !data.getTrafficLightControllers().containsKey(controller));
                });
                tileEntityToUpdate = world.getBlockEntity(controller);
            } else if (obj instanceof Detector) {
                Detector detector = (Detector) obj;
                ServerPlayerData.forEach(world, spd -> {
                    if (spd.dataSync.unsyncedSimulationData == null) {
                        return;
                    }
                    // Detectors are keyed by position in both the player copy and the live data.
                    spd.dataSync.unsyncedSimulationData.getData().getDetectors().put(detector.getPosition(), detector);
                    spd.dataSync.markSimulationDataForRemoval(detector, !data.getDetectors().containsKey(detector.getPosition()));
                });
                tileEntityToUpdate = world.getBlockEntity(detector.getPosition());
            } else if (obj instanceof TSChunk) {
                // Chunk coordinates are mapped to the enclosing save chunk, so each player
                // collects the changed chunks grouped per save chunk within this dimension.
                TSChunk roadPaintChunk = (TSChunk) obj;
                Tuple2d<Integer, Integer> xz = TSChunk.getXZ(roadPaintChunk.getChunkCoordinatesLong());
                long saveChunkCoordinatesLong = TSSaveData.getSaveChunkAsLongAt(xz.getFirst(), xz.getSecond());
                for (WrapperPlayer player : world.players()) {
                    ServerPlayerData.get(player).getSaveChunkDataForDimension(world.getDimensionName()).tsChunkUpdateQueue
                            .computeIfAbsent(saveChunkCoordinatesLong, k -> new HashSet<>()).add(roadPaintChunk.getChunkCoordinatesLong());
                }
            } else if (obj instanceof TSCustomImage) {
                TSCustomImage customImage = (TSCustomImage) obj;
                for (WrapperPlayer player : world.players()) {
                    // Sent at once to every player in the world rather than through per-player
                    // sync data.
                    TSNetwork.sendTo(new PacketGlobalData.Send(customImage, -1), player);
                }
            }
            // Old and new state are the same, so the block does not change; the update only
            // notifies clients about the tile entity.
            if (tileEntityToUpdate != null) {
                world.sendBlockUpdated(tileEntityToUpdate.getPosition(), tileEntityToUpdate.getBlockState(), tileEntityToUpdate.getBlockState(), 2);
            }
        }
        // Cleared after the loop rather than while iterating, so the set being walked is never
        // modified.
        updateQueue.clear();
    }

    /**
     * Hands queued save objects to the save data once they stayed unchanged for their given number of ticks,
     * or all of them when forced or when the queue holds more than 50 entries.
     */
    private void flushSaveToDiskQueue(boolean forceFlush) {
        // A queue of more than 50 entries, e.g. 51, is flushed completely regardless of counters.
        if (saveToDiskQueue.size() > 50) {
            forceFlush = true;
        }

        // Iterates a copy of the keys because entries are removed inside the loop.
        for (TSDataFileObject obj : new HashSet<>(saveToDiskQueue.keySet())) {
            int ticksUnchanged = saveToDiskQueue.get(obj)[0];
            if (!forceFlush && ticksUnchanged < saveToDiskQueue.get(obj)[1]) {
                continue;
            }
            // Each flushed object marks the save data dirty, and removing it ends its delay
            // tracking.
            saveData.addData(obj);
            saveData.setDirty();
            saveToDiskQueue.remove(obj);
        }
    }

    public List<PathableLocation> getPathableLocationsAt(double x, double y, double z, double maxDistanceY) {
        // Coordinates are floored to block positions to find the quadrant; a point outside every
        // quadrant yields an empty list.
        Quadrant quadrant = roadNetwork.findQuadrant(MathHelper.floor(x), MathHelper.floor(z));
        if (quadrant == null) {
            return new ArrayList<>();
        }
        return quadrant.getPathableLocationsAt(x, y, z, maxDistanceY);
    }

    public void reload() {
        // After the network refresh, node tile entities within 150 blocks of each player get a
        // block update so their state is resent to clients.
        roadNetwork.refresh();
        for (WrapperPlayer pl : world.players()) {
            for (WrapperTileEntity tileEntity : world.getNearbyCustomTileEntities(pl.getX(), pl.getY(), pl.getZ(), 150, te -> te instanceof NodeTileEntity)) {
                pl.getWorld().sendBlockUpdated(tileEntity.getPosition(), tileEntity.getBlockState(), tileEntity.getBlockState(), 2);
            }
        }
    }

    /**
     * Example: with vehicles 4 and 9 loaded and the counter at -1, the scan sets it to 9 and this
     * returns 10; later calls return 11, 12 and so on without scanning. With no vehicles anywhere
     * the first id is 0.
     */
    public long generateVehicleId() {
        if (highestVehicleId == -1) {
            // Scans every world's vehicles, not just this one's, because the counter is shared.
            for (TrafficSimulation simulation : simulationMap.values()) {
                for (Vehicle vehicle : simulation.vehicles) {
                    if (highestVehicleId < vehicle.getId()) {
                        highestVehicleId = vehicle.getId();
                    }
                }
            }
        }
        highestVehicleId++;
        return highestVehicleId;
    }

    /**
     * Writes every controller's current state and marks the save dirty.
     */
    private void saveTrafficLightControllers() {
        for (TrafficLightController controller : data.getTrafficLightControllers().values()) {
            saveData.addData(new TrafficLightControllerDataObject(controller));
        }
        saveData.setDirty();
    }

    /**
     * Terminated interpreters are left out of the saved list.
     */
    private void saveRunningGlobalPrograms() {
        List<ProgramInterpreter> runningPrograms = new ArrayList<>();
        for (ProgramInterpreter interpreter : this.runningPrograms) {
            if(interpreter.isTerminated()) {
                continue;
            }
            runningPrograms.add(interpreter);
        }
        saveData.addData(new RunningGlobalProgramsDataObject(runningPrograms));
        saveData.setDirty();
    }

    /**
     * Only vehicles whose shouldBeSavedToDisk returns true are written, all in one data object.
     */
    private void saveVehicles() {
        List<Vehicle> vehicleList = new ArrayList<>();
        for (Vehicle v : this.vehicles) {
            if (!v.shouldBeSavedToDisk()) {
                continue;
            }
            vehicleList.add(v);
        }
        saveData.addData(new VehiclesDataObject(vehicleList));
        saveData.setDirty();
    }

    /**
     * Keyed by block position; the supplier runs only when the position is free, and the new node
     * is stored but neither saved nor queued for sync.
     */
    public Node computeNodeIfAbsent(Vector3i pos, Supplier<Node> supplier) {
        Node existingNode = data.getAllNodes().get(pos);
        if (existingNode != null) {
            return existingNode;
        }
        Node node = supplier.get();
        data.getAllNodes().put(pos, node);
        return node;
    }

    /**
     * The duplicate check uses isSameAs over all segments, so a segment matching an existing one
     * returns false with nothing changed; otherwise both end nodes are queued for sync and saved
     * again.
     */
    public boolean createRoadSegment(RoadSegment roadSegment) {
        if (doesRoadSegmentExist(roadSegment)) {
            return false;
        }

        addToUpdateQueue(roadSegment.getFirstNode());
        addToUpdateQueue(roadSegment.getSecondNode());

        addRoadSegment(roadSegment);
        saveData.addData(new NodeDataObject(roadSegment.getFirstNode()));
        saveData.addData(new NodeDataObject(roadSegment.getSecondNode()));
        saveData.setDirty();
        return true;
    }

    /**
     * Registers without a duplicate test, save write or sync queueing; both end nodes are put in
     * the node map and linked to the segment.
     */
    public void addRoadSegment(RoadSegment roadSegment) {
        data.getAllNodes().put(roadSegment.getFirstNode().getBlockPos(), roadSegment.getFirstNode());
        data.getAllNodes().put(roadSegment.getSecondNode().getBlockPos(), roadSegment.getSecondNode());
        roadSegment.getFirstNode().addAdjacentRoadSegment(roadSegment);
        roadSegment.getSecondNode().addAdjacentRoadSegment(roadSegment);
        data.addRoadSegment(roadSegment);
    }

    /**
     * Other nodes that yield to this node lose that entry and are queued for sync; then every
     * segment touching the node is removed and the node's save entry deleted.
     */
    public void removeNode(Node node) {
        data.getAllNodes().remove(node);
        for (Node n : data.getAllNodes().values()) {
            if (!n.removeYieldNode(node.getBlockPos())) {
                continue;
            }
            addToUpdateQueue(n);
        }

        // Iterates a copy because removeRoadSegment removes from the live segment list.
        for (RoadSegment rS : new ArrayList<>(data.getRoadSegments())) {
            if (!rS.hasNode(node)) {
                continue;
            }
            removeRoadSegment(rS);
        }
        saveData.removeData(new NodeDataObject(node));
        saveData.setDirty();
    }

    /**
     * Only the first node is queued and saved again, plus the segment itself, whose sync entry is
     * marked for removal because the data no longer contains it.
     */
    public void removeRoadSegment(RoadSegment roadSegment) {
        data.removeRoadSegment(roadSegment);

        addToUpdateQueue(roadSegment.getFirstNode());
        addToUpdateQueue(roadSegment);

        roadSegment.getFirstNode().removeAdjacentRoadSegment(roadSegment);
        roadSegment.getSecondNode().removeAdjacentRoadSegment(roadSegment);

        saveData.addData(new NodeDataObject(roadSegment.getFirstNode()));
        saveData.setDirty();
    }

    /**
     * Linear scan with isSameAs, so the cost grows with the number of segments.
     */
    public boolean doesRoadSegmentExist(RoadSegment roadSegment) {
        for (RoadSegment s : data.getRoadSegments()) {
            if (s.isSameAs(roadSegment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a stored detector unchanged; a new one is stored, saved and queued for sync.
     */
    public Detector createDetectorIfAbsent(BlockPos position) {
        Detector existingDetector = data.getDetectors().get(position);
        if (existingDetector != null) {
            return existingDetector;
        }
        Detector detector = new Detector(position);
        data.getDetectors().put(position, detector);
        saveData.addData(new DetectorDataObject(detector));
        saveData.setDirty();
        addToUpdateQueue(detector);
        return detector;
    }

    /**
     * Queued after removal so the sync step finds it missing and marks it for removal on clients.
     */
    public void removeDetector(BlockPos position) {
        Detector detector = data.getDetectors().remove(position);
        if (detector == null) {
            return;
        }
        saveData.removeData(new DetectorDataObject(detector));
        saveData.setDirty();
        addToUpdateQueue(detector);
    }

    /**
     * Returns the existing block obstacle unchanged. A new one is saved and queued for update.
     */
    public ObstacleBlockObstacle createBlockObstacleIfAbsent(BlockPos position) {
        ObstacleBlockObstacle existingObstacle = data.getBlockObstacles().get(position);
        if (existingObstacle != null) {
            return existingObstacle;
        }
        ObstacleBlockObstacle obstacle = new ObstacleBlockObstacle(position);
        data.getBlockObstacles().put(position, obstacle);
        saveData.addData(new ObstacleBlockObstacleDataObject(obstacle));
        saveData.setDirty();
        addToUpdateQueue(obstacle);
        return obstacle;
    }

    /**
     * Does nothing when no block obstacle is stored at the position.
     */
    public void removeBlockObstacle(BlockPos position) {
        // Unlike removeDetector, nothing is queued for sync here.
        ObstacleBlockObstacle obstacle = data.getBlockObstacles().remove(position);
        if (obstacle == null) {
            return;
        }
        saveData.removeData(new ObstacleBlockObstacleDataObject(obstacle));
        saveData.setDirty();
    }

    /**
     * Same get-or-create pattern as detectors, with this world passed to the new controller.
     */
    public TrafficLightController createTrafficLightControllerIfAbsent(BlockPos position) {
        TrafficLightController existingTRC = data.getTrafficLightControllers().get(position);
        if (existingTRC != null) {
            return existingTRC;
        }
        TrafficLightController trafficLightController = new TrafficLightController(world, position);
        data.getTrafficLightControllers().put(position, trafficLightController);

        saveData.addData(new TrafficLightControllerDataObject(trafficLightController));
        saveData.setDirty();
        addToUpdateQueue(trafficLightController);
        return trafficLightController;
    }

    public boolean doesTrafficLightExist(Vector3i position) {
        return getTrafficLight(position) != null;
    }

    public TrafficLight getTrafficLight(Vector3i position) {
        return data.getTrafficLights().get(position);
    }

    /**
     * Returns false and changes nothing when a light is already stored at the position.
     */
    public boolean addTrafficLight(TrafficLight trafficLight) {
        if (doesTrafficLightExist(trafficLight.getPosition())) {
            return false;
        }

        data.getTrafficLights().put(trafficLight.getPosition(), trafficLight);

        addToUpdateQueue(trafficLight);

        saveData.addData(new TrafficLightDataObject(trafficLight));
        saveData.setDirty();
        return true;
    }

    /**
     * First removes the position from every node's yield traffic lights, saving and queueing each
     * node that changed; this runs even when no light is stored there.
     */
    public void removeTrafficLight(BlockPos pos) {
        for (Node node : data.getAllNodes().values()) {
            if (node.removeYieldTrafficLight(pos)) {
                saveData.addData(new NodeDataObject(node));
                saveData.setDirty();
                addToUpdateQueue(node);
            }
        }

        TrafficLight trafficLight = getTrafficLight(pos);
        // Removing the light also detaches its position from every controller holding it, which
        // may delete an emptied controller's save entry.
        if (trafficLight != null && data.getTrafficLights().remove(trafficLight.getPosition()) != null) {
            saveData.removeData(new TrafficLightDataObject(trafficLight));
            addToUpdateQueue(trafficLight);
            for (TrafficLightController controller : getTrafficLightControllersConnectedTo(pos)) {
                removeControllableFromController(trafficLight.getPosition(), controller);
            }
            saveData.setDirty();
        }
    }

    /**
     * A set, so each controller appears once.
     */
    public Collection<TrafficLightController> getTrafficLightControllersConnectedTo(BlockPos pos) {
        Set<TrafficLightController> result = new HashSet<>();
        for (TrafficLightController controller : data.getTrafficLightControllers().values()) {
            if (controller.hasControllable(pos)) {
                result.add(controller);
            }
        }
        return result;
    }

    /**
     * Returns false when the position is already held; otherwise a new BlockPos built from the
     * given one is added and the controller saved and queued.
     */
    public boolean addControllableToController(BlockPos blockPos, TrafficLightController controller) {
        if (controller.hasControllable(blockPos)) {
            return false;
        }

        addToUpdateQueue(controller);

        controller.addControllable(new BlockPos(blockPos));
        saveData.addData(new TrafficLightControllerDataObject(controller));
        saveData.setDirty();
        return true;
    }

    /**
     * Returns false when the controller doesn't hold the position. A controller left with no
     * controllables has its save entry deleted; otherwise its new state is saved.
     */
    public boolean removeControllableFromController(BlockPos blockPos, TrafficLightController controller) {
        int indexOf = controller.indexOf(blockPos);
        if (indexOf == -1) {
            return false;
        }
        controller.removeControllable(indexOf);
        if (controller.getControllables().isEmpty()) {
            saveData.removeData(new TrafficLightControllerDataObject(controller));
        } else {
            saveData.addData(new TrafficLightControllerDataObject(controller));
        }
        addToUpdateQueue(controller);

        saveData.setDirty();
        return true;
    }

    /**
     * Removes the controller from data and save data without queueing a sync.
     */
    public void removeTrafficLightController(TrafficLightController controller) {
        data.getTrafficLightControllers().remove(controller);
        saveData.removeData(new TrafficLightControllerDataObject(controller));
        saveData.setDirty();
    }

    /**
     * Prefers the given controller when it holds the position, otherwise returns the first match
     * in the map's iteration order, or null when none matches.
     */
    public TrafficLightController findTrafficLightControllerConnectedTo(@Nullable TrafficLightController currentController, BlockPos pos) {
        if(currentController != null && currentController.hasControllable(pos)) {
            return currentController;
        }

        for (TrafficLightController controller : data.getTrafficLightControllers().values()) {
            if (controller.hasControllable(pos)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Entities are searched in a box around the point widened by the radius plus 50 on every axis,
     * vehicles by a distance bound. An entity obstacle is cached only when it passes the
     * validator, so a rejected one is rebuilt on the next call.
     */
    public List<Obstacle> findObstaclesAroundExcludingEgo(@Nullable Obstacle ego, double x, double y, double z, double checkRadius, boolean checkForEntities, @Nullable Predicate<Obstacle> validator) {
        List<Obstacle> result = new ArrayList<>();

        if (checkForEntities) {
            for (WrapperEntity entity : world.getEntities(null, new AxisAlignedBB(x, y, z, x, y, z).expand(checkRadius + 50, checkRadius + 50, checkRadius + 50), candidate -> EntityMO.canEntityBeObstacle(candidate))) {
                Obstacle obstacle = allEntityObstacles.get(entity.getId());
                if (obstacle == null) {
                    // Ridden entities become player-controlled vehicles, which tick later picks
                    // out of the cache to tick them.
                    obstacle = EntityMO.isPlayerRidingEntity(entity) ? new VehiclePlayerControlled(this, entity) : new EntityMO(this, entity);
                }
                // The ego is compared by reference.
                if (obstacle == ego) {
                    continue;
                }
                if (validator == null || validator.test(obstacle)) {
                    allEntityObstacles.putIfAbsent(entity.getId(), obstacle);
                    result.add(obstacle);
                }
            }
        }

        for (Vehicle vehicleObstacle : getVehicles()) {
            if (vehicleObstacle == ego) {
                continue;
            }
            if (validator == null || validator.test(vehicleObstacle)) {
                //early discard based on vehicle length and speed
                if (vehicleObstacle.getPosition().distanceTo(x, y, z) > checkRadius + vehicleObstacle.greatestExtend() + vehicleObstacle.getPath().length() + vehicleObstacle.getSpeed() * 20) {
                    continue;
                }
                result.add(vehicleObstacle);
            }
        }
        return result;
    }

    /**
     * Compares squared distances, e.g. a radius of 10 keeps obstacles within a squared distance of
     * 100, and looks only at cached entity obstacles and vehicles, never at the world.
     */
    public List<Obstacle> getRegisteredObstaclesAroundExcludingEgo(@Nullable Obstacle ego, double x, double y, double z, double maxRadius) {
        double maxRadiusSqr = maxRadius * maxRadius;
        return getRegisteredObstacles(obstacle -> {
            return obstacle != ego && obstacle.getPosition().distanceToSqr(x, y, z) <= maxRadiusSqr;
        });
    }

    /**
     * A null validator returns everything; entity obstacles come before vehicles in the result.
     */
    public List<Obstacle> getRegisteredObstacles(@Nullable Predicate<Obstacle> validator) {
        List<Obstacle> allObstacles = new ArrayList<>();
        if (validator != null) {
            allObstacles.addAll(allEntityObstacles.values().stream().filter(validator).collect(Collectors.toList()));
            allObstacles.addAll(vehicles.stream().filter(validator).collect(Collectors.toList()));
        } else {
            allObstacles.addAll(allEntityObstacles.values());
            allObstacles.addAll(vehicles);
        }
        return allObstacles;
    }

    /**
     * Linear search over all registered obstacles; null when no identifier matches.
     */
    public Obstacle getRegisteredObstacleById(String obstacleId) {
        for (Obstacle o : getRegisteredObstacles(null)) {
            if (o.getObstacleIdentifier().equals(obstacleId)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns null when there are no vehicles; the starting distance of 0 is never compared
     * because the first vehicle is taken unconditionally.
     */
    public Vehicle getClosestVehicle(double x, double y, double z) {
        Vehicle closest = null;
        double shortestDistance = 0;

        for (Vehicle vehicle : getVehicles()) {
            double distance = vehicle.getPosition().distance(x, y, z);
            if (closest == null || distance < shortestDistance) {
                closest = vehicle;
                shortestDistance = distance;
            }
        }
        return closest;
    }

    public WrapperWorld getWorld() {
        return world;
    }

    /**
     * Example: a limit of 100 with 90 vehicles leaves 10; for non-persistent traffic with a limit
     * of 20 and 5 non-persistent vehicles, 15 is clamped down to those 10 total slots.
     */
    public int getVehicleSlotsLeft(boolean nonPersistentTraffic) {
        int totalVehiclesAllowed = Math.max(0, CommonConfigValues.maxVehicleAmount - vehicles.size());
        if (!nonPersistentTraffic) {
            return totalVehiclesAllowed;
        }
        return MathUtil.clamp(CommonConfigValues.maxNonPersistentVehicleAmount - countNonPersistentVehicles(), 0, totalVehiclesAllowed);
    }

    public Vehicle getVehicleById(long id) {
        for (Vehicle vehicle : vehicles) {
            if (vehicle.getId() == id) {
                return vehicle;
            }
        }
        return null;
    }

    public void addVehicle(Vehicle vehicle) {
        vehicles.add(vehicle);
    }

    public void removeVehicle(Vehicle vehicle) {
        vehicles.remove(vehicle);
    }

    /**
     * Returns a copy, so callers can iterate while vehicles are added or removed.
     */
    public List<Vehicle> getVehicles() {
        return new ArrayList<>(vehicles);
    }

    public int countNonPersistentVehicles() {
        int count = 0;
        for (Vehicle vehicle : vehicles) {
            if (!vehicle.isPersistent()) {
                count++;
            }
        }
        return count;
    }

    public void setVehicles(ArrayList<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public TrafficSimulationData getData() {
        return data;
    }

    public void setData(TrafficSimulationData data) {
        this.data = data;
    }

    public RoadNetwork getRoadNetwork() {
        return roadNetwork;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isSpawnersPaused() {
        return spawnersPaused;
    }

    public void setSpawnersPaused(boolean spawnersPaused) {
        this.spawnersPaused = spawnersPaused;
    }

    public boolean isVehiclesStopped() {
        return vehiclesStopped;
    }

    public void setVehiclesStopped(boolean vehiclesStopped) {
        this.vehiclesStopped = vehiclesStopped;
    }

    public boolean isVehiclePathPlannerStopped() {
        return vehiclePathPlannerStopped;
    }

    public void setVehiclePathPlannerStopped(boolean vehiclePathPlannerStopped) {
        this.vehiclePathPlannerStopped = vehiclePathPlannerStopped;
    }

    public long getTicksRunning() {
        return ticksRunning;
    }

    public Observer getObserver() {
        return observer;
    }
    public TSLogger logger() {
        return logger;
    }
    public GlobalSaveChunkCache getGlobalSaveChunkCache() {
        return globalSaveChunkCache;
    }
    public TSSaveData getSaveData() {
        return saveData;
    }

    /**
     * Returns false when the object is already waiting for the next flush.
     */
    public boolean addToUpdateQueue(Object obj) {
        return updateQueue.add(obj);
    }

    /**
     * Saves the object's data object, marks the save data dirty and queues the object for an update.
     */
    public void saveAndAddToUpdateQueue(Object obj, TSDataFileObject dataObject) {
        saveData.addData(dataObject);
        saveData.setDirty();
        addToUpdateQueue(obj);
    }

    /**
     * An equal entry is removed first so the new object becomes the key and its count restarts at
     * 0; always returns true.
     */
    public boolean addToSaveToDiskQueue(TSDataFileObject obj, int ticksUnchangedUntilSaving) {
        for (TSDataFileObject dataObject : new HashSet<>(saveToDiskQueue.keySet())) {
            if (dataObject.equals(obj)) {
                saveToDiskQueue.remove(dataObject);
                break;
            }
        }
        saveToDiskQueue.put(obj, new int[]{0, ticksUnchangedUntilSaving});
        return true;
    }

    /**
     * Ignored when a program with the same global data id is already running.
     */
    public void addRunningProgram(ProgramInterpreter interpreter) {
        if(getRunningProgram(interpreter.getProgram().getGlobalDataID()) != null) {
            return;
        }
        runningPrograms.add(interpreter);
    }

    /**
     * Unknown ids do nothing; a found interpreter is removed from the list before it is terminated
     * with a cancellation code.
     */
    public void stopProgram(String programId) {
        ProgramInterpreter interpreter = getRunningProgram(programId);
        if(interpreter == null) {
            return;
        }
        runningPrograms.remove(interpreter);
        interpreter.terminate(ProgramExitCode.CANCELLATION);
    }

    /**
     * Returns the first interpreter whose program id matches, or null.
     */
    public ProgramInterpreter getRunningProgram(String programId) {
        for (ProgramInterpreter interpreter : new ArrayList<>(runningPrograms)) {
            if (!interpreter.getProgram().getGlobalDataID().equals(programId)) {
                continue;
            }
            return interpreter;
        }
        return null;
    }

    public List<ProgramInterpreter> getRunningPrograms() {
        return new ArrayList<>(runningPrograms);
    }

    public void setRunningPrograms(List<ProgramInterpreter> runningPrograms) {
        this.runningPrograms = runningPrograms;
    }

    public TaskRouteManager getTaskRouteManager() {
        return taskRouteManager;
    }

    public DistrictManager getDistrictManager() {
        return districtManager;
    }

}
