/*
 * Keeps the traffic simulation's world data in JSON files on disk. Objects to save or delete are
 * queued by identifier through addData and removeData. tick then writes the queue out once the
 * data has been marked dirty long enough and has stopped changing. At world load,
 * writeToSimulation rebuilds per-dimension objects (nodes, road segments, controllers, vehicles,
 * running programs) into the simulation. readGlobalData fills the shared program, spawning group,
 * animation, image and cycle registries once, then layers pack content over them. Positional data
 * is grouped into 128×128 block save chunks, each stored in a folder named "x_z".
 */
package com.synotor.trafficsim.util.worldSavedData;

import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.json.CMFJsonMapper;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.json.JsonObjectTranslator;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.data.TSChunk;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.simulation.districts.District;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRoute;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DetectorDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DistrictDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.ObstacleBlockObstacleDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadSegmentDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SpawningGroupDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSChunkDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSModState;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.animations.AnimationDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCustomImageDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.RunningGlobalProgramsDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tasks.TaskRouteDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightControllerDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightCycleDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle.VehicleDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle.VehiclesDataObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Save chunks are 128 blocks wide, and every coordinate helper shifts right by 7 to match. Because
 * Java's >> is an arithmetic shift, it floors for negative values: block -1 falls in chunk -1 and
 * block -128 in chunk -1, while block 127 falls in chunk 0.
 */
public class TSSaveData {

    private static final int SAVE_CHUNK_SIZE = 128;

    /**
     * Returns save chunk coordinate pairs around the chunk that holds the block, always starting
     * with that chunk. The normal range gives 9 pairs, a 3×3 square. The extended range gives 21
     * pairs, a 5×5 square with its four outer corners removed. For example, block (200, -5) is
     * chunk (1, -1), so the extended list reaches from x -1 to 3 and from z -3 to 1.
     */
    public static int[][] getAdjacentSaveChunks(int blockX, int blockZ, boolean extendedRange) {
        Tuple2d<Integer, Integer> saveChunkCoords = getSaveChunkCoordinates(blockX, blockZ);
        int cX = saveChunkCoords.getFirst(); int cZ = saveChunkCoords.getSecond();
        if (extendedRange) {
            return new int[][]{
                    // Center + Closest Neighbors
                    {cX, cZ}, {cX-1, cZ-1}, {cX, cZ-1}, {cX+1, cZ-1}, {cX+1, cZ}, {cX+1, cZ+1}, {cX, cZ+1}, {cX-1, cZ+1}, {cX-1, cZ},
                    // Outer Neighbors (corners excluded)
                    {cX-1, cZ+2}, {cX, cZ+2}, {cX+1, cZ+2}, {cX+2, cZ-1}, {cX+2, cZ}, {cX+2, cZ+1}, {cX-1, cZ-2}, {cX, cZ-2}, {cX+1, cZ-2}, {cX-2, cZ-1}, {cX-2, cZ}, {cX-2, cZ+1}
            };
        }
        return new int[][] {
                {cX, cZ}, // Center
                // Closest Neighbors
                {cX-1, cZ-1}, {cX, cZ-1}, {cX+1, cZ-1}, {cX+1, cZ}, {cX+1, cZ+1}, {cX, cZ+1}, {cX-1, cZ+1}, {cX-1, cZ}
        };
    }

    /**
     * Packs the same floored chunk coordinates as getSaveChunkCoordinates into one long, using
     * TSChunk's int-pair encoding.
     */
    public static long getSaveChunkAsLongAt(int blockX, int blockZ) {
        return TSChunk.intsToLong(blockX >> 7, blockZ >> 7);
    }

    public static Tuple2d<Integer, Integer> getSaveChunkCoordinates(int blockX, int blockZ) {
        return new Tuple2d<>(blockX >> 7, blockZ >> 7);
    }

    /**
     * Gives the folder name used under each chunked folder. Block (200, -5) gives "1_-1".
     * loadExtraneousSaveDataChunk builds the same pattern from a packed long, so the two formats
     * must stay in step.
     */
    public static String getSaveChunkFolderName(int blockX, int blockZ) {
        return (blockX >> 7) + "_" + (blockZ >> 7);
    }

    /**
     * Measures from the centre of the save chunk, not its corner. Chunk (1, 0) spans blocks
     * 128..255 and 0..127, so its centre is (192, 64).
     */
    public static double distanceToSaveChunk(int saveChunkX, int saveChunkZ, double x, double z) {
        int scx = saveChunkX * SAVE_CHUNK_SIZE;
        int scz = saveChunkZ * SAVE_CHUNK_SIZE;
        return MathUtil.distance(scx + SAVE_CHUNK_SIZE / 2, scz + SAVE_CHUNK_SIZE / 2, x, z);
    }

    /**
     * Reverses getSaveChunkAsLongAt only down to the chunk's minimum corner block. The array from
     * longToInts is scaled in place and returned. For example, chunk (1, -1) gives blocks (128,
     * -128).
     */
    public static int[] getSaveChunkBlockCoordinates(long saveChunkLong) {
        int[] saveChunkCoords = TSChunk.longToInts(saveChunkLong);
        saveChunkCoords[0] *= SAVE_CHUNK_SIZE;
        saveChunkCoords[1] *= SAVE_CHUNK_SIZE;
        return saveChunkCoords;
    }

    /**
     * The string is the subfolder name. The boolean picks the root that getDirectoryFrom uses:
     * true means the per-dimension directory and false means the global one shared by every
     * dimension of the world.
     */
    public static final Tuple2d<String, Boolean> NODES_FOLDER = new Tuple2d<>("nodes", true);
    public static final Tuple2d<String, Boolean> TRAFFIC_LIGHT_CONTROL_BOX_FOLDER = new Tuple2d<>("tl_controllers", true);
    public static final Tuple2d<String, Boolean> DETECTORS_FOLDER = new Tuple2d<>("detectors", true);
    public static final Tuple2d<String, Boolean> TRAFFIC_LIGHTS_FOLDER = new Tuple2d<>("traffic_lights", true);
    public static final Tuple2d<String, Boolean> BLOCK_OBSTACLES_FOLDER = new Tuple2d<>("block_obstacles", true);
    public static final Tuple2d<String, Boolean> DISTRICTS_FOLDER = new Tuple2d<>("districts", true);
    public static final Tuple2d<String, Boolean> TASK_ROUTES_FOLDER = new Tuple2d<>("task_routes", true);
    public static final Tuple2d<String, Boolean> EXTRANEOUS_FOLDER = new Tuple2d<>("extraneous", true);

    /**
     * Global folders are read flat by readGlobalData, with one JSON file per object and no chunk
     * subfolders.
     */
    public static final Tuple2d<String, Boolean> PROGRAMS_FOLDER = new Tuple2d<>("programs", false);
    public static final Tuple2d<String, Boolean> SPAWNING_GROUPS_FOLDER = new Tuple2d<>("spawning_groups", false);
    public static final Tuple2d<String, Boolean> ANIMATIONS_FOLDER = new Tuple2d<>("animations", false);
    public static final Tuple2d<String, Boolean> CUSTOM_IMAGES_FOLDER = new Tuple2d<>("custom_images", false);

    public static final Tuple2d<String, Boolean> TRAFFIC_LIGHT_CYCLES_FOLDER = new Tuple2d<>("traffic_light_cycles", false);

    /**
     * Both queues are keyed by getIdentifier. addData removes the identifier from the delete queue
     * and removeData removes it from the save queue, so the latest request for an identifier wins.
     * Entries stay queued until their disk operation succeeds or is judged unnecessary.
     */
    private HashMap<String, TSDataFileObject> unsavedDataObjects = new HashMap<>();
    private HashMap<String, TSDataFileObject> dataObjectsToRemove = new HashMap<>();

    private final TrafficSimulation simulation;
    private TSModState preWorldLoadModState;
    private File globalSaveDirectory, dimensionSaveDirectory;
    /**
     * This flag is static, so it is shared by every TSSaveData instance. After the first
     * readGlobalData call, later calls return at once unless something resets it.
     */
    public static boolean globalDataRead = false;
    private boolean dirty = false;
    /**
     * ticksDirty counts ticks since the data first became dirty. ticksDirtyNoChange is set back to
     * zero by each addData or removeData call.
     */
    private int ticksDirty = 0, ticksDirtyNoChange = 0;

    public TSSaveData(TrafficSimulation simulation) {
        this.simulation = simulation;
    }

    /**
     * A save needs at least 200 dirty ticks and 20 quiet ticks in a row. For example, if data
     * first goes dirty at tick 0 and the last change comes at tick 190, the save happens at tick
     * 210. addData and removeData only queue work; nothing is written until setDirty is called, or
     * until saveToDisk is called directly.
     */
    public void tick() {
        if (!this.dirty) return;
        this.ticksDirty++;
        this.ticksDirtyNoChange++;
        if (this.ticksDirty >= 200 && this.ticksDirtyNoChange >= 20) {
            this.saveToDisk();
        }
    }

    /**
     * The queue sizes are taken before the work runs, so the log can report successes against
     * attempts. Any object whose save or delete failed is still queued, while the dirty state and
     * counters are cleared anyway. Such objects wait for the next setDirty or a direct call before
     * they are retried.
     */
    public void saveToDisk() {
        int objectsTryingToSave = this.unsavedDataObjects.size();
        int objectsTryingToDelete = this.dataObjectsToRemove.size();
        this.saveUnsavedData();
        this.removeDataObjectsToRemove();
        this.dirty = false;
        this.ticksDirty = 0;
        this.ticksDirtyNoChange = 0;
        if (objectsTryingToSave > 0) {
            System.out.println("Saved " + (objectsTryingToSave - this.unsavedDataObjects.size()) + "/" + objectsTryingToSave + " data objects to disk.");
        }
        if (objectsTryingToDelete > 0) {
            System.out.println("Removed " + (objectsTryingToDelete - this.dataObjectsToRemove.size()) + "/" + objectsTryingToDelete + " data objects from disk.");
        }
    }

    /**
     * Order matters here. Nodes and their road segments are built first, then the position-keyed
     * objects, then the global district and task route maps, then vehicles. Program interpreters
     * are attached in a later pass, once every controller and vehicle is already in the
     * simulation. The road network is refreshed only at the end, after all segments have been
     * added.
     */
    public void writeToSimulation() {
        System.out.println("trafficsim: Loading Traffic Simulation Data From Disk...");

        // Nodes, controllers, detectors, traffic lights and block obstacles are stored in one
        // subfolder per save chunk. Districts and task routes are stored flat in their folder.
        List<NodeDataObject> nodes = new DataFileObjectHandler<>(NODES_FOLDER, NodeDataObject.class).readChunk();
        List<TrafficLightControllerDataObject> trafficLightControllers = new DataFileObjectHandler<>(TRAFFIC_LIGHT_CONTROL_BOX_FOLDER, TrafficLightControllerDataObject.class).readChunk();
        List<DetectorDataObject> detectors = new DataFileObjectHandler<>(DETECTORS_FOLDER, DetectorDataObject.class).readChunk();
        List<TrafficLightDataObject> trafficLights = new DataFileObjectHandler<>(TRAFFIC_LIGHTS_FOLDER, TrafficLightDataObject.class).readChunk();
        List<ObstacleBlockObstacleDataObject> blockObstacles = new DataFileObjectHandler<>(BLOCK_OBSTACLES_FOLDER, ObstacleBlockObstacleDataObject.class).readChunk();
        List<DistrictDataObject> districts = new DataFileObjectHandler<>(DISTRICTS_FOLDER, DistrictDataObject.class).read();
        List<TaskRouteDataObject> taskRoutes = new DataFileObjectHandler<>(TASK_ROUTES_FOLDER, TaskRouteDataObject.class).read();

        // These are single files in the dimension directory rather than folders. readJsonFile
        // returns null when a file is missing or cannot be parsed.
        RunningGlobalProgramsDataObject runningGlobalProgramsDataObject = readJsonFile(RunningGlobalProgramsDataObject.class, "running_global_programs", true);
        VehiclesDataObject vehiclesDataObject = readJsonFile(VehiclesDataObject.class, "vehicles", true);

        // The total counts each data object read, plus one for each single file that was present
        // and parsed.
        int filesLoaded = nodes.size() + trafficLightControllers.size() + detectors.size() + trafficLights.size() + blockObstacles.size() + districts.size() + taskRoutes.size();
        if (runningGlobalProgramsDataObject != null) filesLoaded++;
        if (vehiclesDataObject != null) filesLoaded++;

        System.out.println("trafficsim: Successfully loaded " + filesLoaded + " from disk!");
        System.out.println("trafficsim: > Nodes: " + nodes.size());
        System.out.println("trafficsim: > Traffic Light Controllers: " + trafficLightControllers.size());
        System.out.println("trafficsim: > Detectors: " + detectors.size());
        System.out.println("trafficsim: > Traffic Lights: " + trafficLights.size());
        System.out.println("trafficsim: > Block Obstacles: " + blockObstacles.size());
        System.out.println("trafficsim: > Districts: " + districts.size());
        System.out.println("trafficsim: > Task Routes: " + taskRoutes.size());
        System.out.println("trafficsim: > Vehicles: " + (vehiclesDataObject != null ? vehiclesDataObject.vehicles.size() : 0));
        System.out.println("trafficsim: > Global Programs: " + (runningGlobalProgramsDataObject != null ? runningGlobalProgramsDataObject.programInterpreters.size() : 0));

        System.out.println("trafficsim: Beginning to write to simulation...");

        for (NodeDataObject nDO : nodes) {
            // Initialize all nodes
            Node firstNode = simulation.computeNodeIfAbsent(nDO.blockPos(), () -> new Node(0, 0, 0, new Transform()));
            firstNode.writeAllButRoadSegments(nDO);

            // Initialize all road segments going out from this node
            for (RoadSegmentDataObject roadSegmentDataObject : nDO.outgoingRoadSegments) {
                // The far end may not have been read yet. In that case a node is created from the
                // segment's stored position and offset, and that node's own record fills it in
                // later through the reuse above.
                Node secondNode = simulation.computeNodeIfAbsent(roadSegmentDataObject.getSecondNodePos(), () -> new Node(roadSegmentDataObject.getSecondNodePos().getX(), roadSegmentDataObject.getSecondNodePos().getY(), roadSegmentDataObject.getSecondNodePos().getZ(), roadSegmentDataObject.getSecondNodeOffset()));
                RoadSegment outgoing = RoadSegment.create(firstNode, secondNode, roadSegmentDataObject.toRoadSegmentProperties());
                // Add the road segment to the simulation
                simulation.addRoadSegment(outgoing);
            }
        }
        for (DetectorDataObject dDO : detectors) {
            Detector detector = dDO.toDetector();
            simulation.getData().getDetectors().put(detector.getPosition(), detector);
        }
        for (TrafficLightDataObject tLDO : trafficLights) {
            TrafficLight trafficLight = tLDO.createTrafficLightIfAbsent();
            simulation.getData().getTrafficLights().put(trafficLight.getPosition(), trafficLight);
        }
        for (ObstacleBlockObstacleDataObject oBODO : blockObstacles) {
            ObstacleBlockObstacle obstacle = oBODO.toObstacleBlockObstacle();
            simulation.getData().getBlockObstacles().put(obstacle.getBlockPosition(), obstacle);
        }
        for (TrafficLightControllerDataObject tLCDO : trafficLightControllers) {
            // Controllers are built from the world and stored in the simulation keyed by their own
            // position.
            TrafficLightController trafficLightController = tLCDO.toTrafficLightController(simulation.getWorld());
            simulation.getData().getTrafficLightControllers().put(new BlockPos(trafficLightController), trafficLightController);
        }

        Map<String, GlobalData> districtsMap = new HashMap<>();
        for (DistrictDataObject dDO : districts) {
            District district = dDO.toDistrict();
            districtsMap.put(district.getGlobalDataID(), district);
        }
        // Districts and task routes are stored under the simulation, while readGlobalData
        // registers its types with a null simulation.
        GlobalSimulationData.set(simulation, GlobalDataType.DISTRICT, districtsMap);

        Map<String, GlobalData> taskRouteMap = new HashMap<>();
        for (TaskRouteDataObject tRDO : taskRoutes) {
            TaskRoute taskRoute = tRDO.toTaskRoute();
            taskRouteMap.put(taskRoute.getGlobalDataID(), taskRoute);
        }
        GlobalSimulationData.set(simulation, GlobalDataType.TASK_ROUTE, taskRouteMap);

        if (vehiclesDataObject != null) {
            for (Vehicle vehicle : vehiclesDataObject.toVehicles(this.simulation)) {
                // Restored vehicles get 100 ticks of despawn protection before they enter the
                // simulation.
                vehicle.setDespawnProtectionTicks(100);
                simulation.addVehicle(vehicle);
            }
        }
        // Each controller is looked up again by its saved position. If no controller is found at
        // that position, it is skipped and gets no interpreter.
        for (TrafficLightControllerDataObject tLCDO : trafficLightControllers) {
            TrafficLightController tlc = simulation.getData().getTrafficLightControllers().get(tLCDO.position.toVector3i());
            if (tlc == null) continue;
            tLCDO.applyProgramInterpreter(tlc);
        }
        if (vehiclesDataObject != null) {
            // Vehicles are matched by their saved ID. When none matches, that vehicle's saved
            // interpreter is dropped.
            for (VehicleDataObject vDO : vehiclesDataObject.vehicles) {
                Vehicle vehicle = simulation.getVehicleById(vDO.vehicleId);
                if (vehicle == null) continue;
                vDO.applyProgramInterpreter(vehicle);
            }
        }
        if (runningGlobalProgramsDataObject != null) {
            // Running global programs are restored only after every controller and vehicle
            // interpreter has been attached.
            for (ProgramInterpreter interpreter : runningGlobalProgramsDataObject.toProgramInterpreters(simulation)) {
                this.simulation.addRunningProgram(interpreter);
            }
        }

        System.out.println("trafficsim: Done writing to simulation! Refreshing road network...");
        simulation.getRoadNetwork().refresh();
        System.out.println("trafficsim: Successfully refreshed the road network!");
    }

    /**
     * Reads from the global directory, so the result is shared by all dimensions. Each registry is
     * replaced as a whole map keyed by the object's id, and pack content is applied last on top of
     * what came from disk.
     */
    public void readGlobalData() {
        if (globalDataRead) return;
        globalDataRead = true;
        System.out.println("trafficsim: Loading Global Data From Disk...");
        List<ProgramDataObject> programs = new DataFileObjectHandler<>(PROGRAMS_FOLDER, ProgramDataObject.class).read();
        List<SpawningGroupDataObject> spawningGroups = new DataFileObjectHandler<>(SPAWNING_GROUPS_FOLDER, SpawningGroupDataObject.class).read();
        List<AnimationDataObject> animations = new DataFileObjectHandler<>(ANIMATIONS_FOLDER, AnimationDataObject.class).read();
        List<TSCustomImageDataObject> customImages = new DataFileObjectHandler<>(CUSTOM_IMAGES_FOLDER, TSCustomImageDataObject.class).read();
        List<TrafficLightCycleDataObject> trafficLightCycles = new DataFileObjectHandler<>(TRAFFIC_LIGHT_CYCLES_FOLDER, TrafficLightCycleDataObject.class).read();

        int filesLoaded = programs.size() + spawningGroups.size() + animations.size() + customImages.size() + trafficLightCycles.size();
        System.out.println("trafficsim: Successfully loaded " + filesLoaded + " from disk!");
        System.out.println("trafficsim: > Programs: " + programs.size());
        System.out.println("trafficsim: > Spawning Groups: " + spawningGroups.size());
        System.out.println("trafficsim: > Animations: " + animations.size());
        System.out.println("trafficsim: > Custom Images: " + customImages.size());
        System.out.println("trafficsim: > Traffic Light Cycles: " + trafficLightCycles.size());

        System.out.println("trafficsim: Beginning to write to simulation...");

        Map<String, GlobalData> programMap = new HashMap<>();
        for (ProgramDataObject dO : programs) {
            programMap.put(dO.id, dO.toProgram());
        }
        GlobalSimulationData.set(null, GlobalDataType.PROGRAM, programMap);

        Map<String, GlobalData> spawningGroupMap = new HashMap<>();
        for (SpawningGroupDataObject dO : spawningGroups) {
            spawningGroupMap.put(dO.id, dO.toSpawningGroup());
        }
        GlobalSimulationData.set(null, GlobalDataType.SPAWN_GROUP, spawningGroupMap);

        Map<String, GlobalData> animationsMap = new HashMap<>();
        for (AnimationDataObject dO : animations) {
            animationsMap.put(dO.id, dO.toAnimation());
        }
        GlobalSimulationData.set(null, GlobalDataType.ANIMATION, animationsMap);

        Map<String, GlobalData> customImageMap = new HashMap<>();
        for (TSCustomImageDataObject dO : customImages) {
            // Custom image ids go through string concatenation because every registry map is keyed
            // by String.
            customImageMap.put("" + dO.id, dO.toCustomImage());
        }
        GlobalSimulationData.set(null, GlobalDataType.IMAGE, customImageMap);

        Map<String, GlobalData> trafficLightCycleMap = new HashMap<>();
        for (TrafficLightCycleDataObject dO : trafficLightCycles) {
            trafficLightCycleMap.put(dO.id, dO.toTrafficLightCycle());
        }
        GlobalSimulationData.set(null, GlobalDataType.TRAFFIC_LIGHT_CYCLE, trafficLightCycleMap);

        applyGlobalPackData();

        System.out.println("trafficsim: Done writing to simulation!");
    }

    /**
     * Goes through every loaded pack and pushes its animations, spawning groups, programs and
     * traffic light cycles into the global registries with addOrUpdate. Disk data therefore has to
     * be set before this runs.
     */
    public static void applyGlobalPackData() {
        for (Pack pack : PackLoader.getAllPacks()) {
            for (Animation animation : pack.getAnimations())
                GlobalSimulationData.addOrUpdate(null, animation);
            for (SpawningGroup group : pack.getSpawnGroups())
                GlobalSimulationData.addOrUpdate(null, group);
            for (Program program : pack.getPrograms())
                GlobalSimulationData.addOrUpdate(null, program);
            for (TrafficLightCycle cycle : pack.getTrafficLightCycles())
                GlobalSimulationData.addOrUpdate(null, cycle);
        }
    }

    @Nullable
    public List<TSChunkDataObject> loadExtraneousSaveDataChunk(long saveDataChunkCoordinates) throws Exception {
        CMFJsonMapper jsonMapper = new CMFJsonMapper();
        int[] saveChunkCoords = TSChunk.longToInts(saveDataChunkCoordinates);
        String folderName = saveChunkCoords[0] + "_" + saveChunkCoords[1];
        File paintDirectory = getDirectoryFrom(EXTRANEOUS_FOLDER);
        if (paintDirectory.exists()) {
            for (File chunkDir : paintDirectory.listFiles()) {
                if (chunkDir.isDirectory()) {
                    if (!chunkDir.getName().equals(folderName)) {
                        // Skip this chunk
                        continue;
                    }
                    // Read all the objects inside this chunk folder
                    List<TSChunkDataObject> chunks = new ArrayList<>();
                    for (File file : chunkDir.listFiles()) {
                        if (file.getName().endsWith(".json")) {
                            try {
                                TSChunkDataObject tSCDO = jsonMapper.readObject(JsonObjectTranslator.get(), file, TSChunkDataObject.class);
                                chunks.add(tSCDO);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return chunks;
                }
            }
        }
        return null;
    }

    /**
     * Builds <root>/<folder name>, where the tuple's boolean picks the dimension or global root.
     * Asking for the root creates it when needed, but the subfolder is not created here.
     */
    private File getDirectoryFrom(Tuple2d<String, Boolean> tuple) throws Exception {
        String path = tuple.getSecond() ? this.getOrCreateDimensionSaveDirectory().getAbsolutePath() : this.getOrCreateGlobalSaveDirectory().getAbsolutePath();
        path += File.separator + tuple.getFirst();
        return new File(path);
    }

    /**
     * Loops over a copy of the queued objects, so entries can be removed from the map during the
     * loop without a ConcurrentModificationException. An entry is also dropped when its root
     * cannot be created, or when its folder or file is already gone, since there is nothing left
     * to delete. Only a failed delete call keeps the entry for the next save.
     */
    private void removeDataObjectsToRemove() {
        for (TSDataFileObject obj : new HashSet<>(this.dataObjectsToRemove.values())) {
            File saveDirectory = null;
            try {
                saveDirectory = obj.isSavedInDimension() ? this.getOrCreateDimensionSaveDirectory() : this.getOrCreateGlobalSaveDirectory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (saveDirectory == null) {
                this.dataObjectsToRemove.remove(obj.getIdentifier());
                continue;
            }
            // An empty folder name places the file directly in the root directory.
            File objDirectory = new File(saveDirectory.getAbsolutePath() + (!obj.getFolderName().isEmpty() ? File.separator + obj.getFolderName() : ""));
            if (!objDirectory.exists()) {
                this.dataObjectsToRemove.remove(obj.getIdentifier());
                continue;
            }
            File saveFile = new File(objDirectory.getAbsolutePath() + File.separator + obj.getFileName() + ".json");
            if (!saveFile.exists()) {
                this.dataObjectsToRemove.remove(obj.getIdentifier());
                continue;
            }
            if (saveFile.delete()) {
                this.dataObjectsToRemove.remove(obj.getIdentifier());
                // Once the last file in a folder is deleted, the empty folder is removed too, so
                // chunk folders do not pile up.
                if (objDirectory.listFiles().length == 0) objDirectory.delete();
            }
        }
    }

    /**
     * Like removeDataObjectsToRemove, this loops over a copy of the queue. Failed objects stay
     * queued, and their count is reported to online operators in chat, pointing them to the
     * console for the stack traces.
     */
    private void saveUnsavedData() {
        int failedSavesFileCount = 0;
        for (TSDataFileObject obj : new HashSet<>(this.unsavedDataObjects.values())) {
            if (this.saveDataFileToDisk(obj)) {
                this.unsavedDataObjects.remove(obj.getIdentifier());
                continue;
            }
            failedSavesFileCount++;
        }
        if (failedSavesFileCount > 0) {
            for (WrapperPlayer player : this.simulation.getWorld().players()) {
                if (!player.isOperator()) continue;
                player.sendMessage(TextBuilder.of(TextColor.RED).text("Error! ").color(TextColor.WHITE).text("Failed to save " + failedSavesFileCount + " file(s) to disk. See the console for more information.").toMCString());
            }
        }
    }

    public boolean saveDataFileToDisk(TSDataFileObject obj) {
        File saveDirectory = null;
        try {
            saveDirectory = obj.isSavedInDimension() ? this.getOrCreateDimensionSaveDirectory() : this.getOrCreateGlobalSaveDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saveDirectory == null) return false;
        CMFJsonMapper jsonMapper = new CMFJsonMapper();
        try {
            File objDirectory = new File(saveDirectory.getAbsolutePath() + (!obj.getFolderName().isEmpty() ? File.separator + obj.getFolderName() : ""));
            if (!(objDirectory.exists()) && !objDirectory.mkdirs()) {
                throw new FileNotFoundException(objDirectory.getAbsolutePath());
            }
            File saveFile = new File(objDirectory.getAbsolutePath() + File.separator + obj.getFileName() + ".json");
            saveFile.createNewFile();
            jsonMapper.writeObject(JsonObjectTranslator.get(), true, saveFile, obj);
            return true;
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return false;
        }
    }

    @Deprecated
    public Object readDataFileFromDisk(TSDataFileObject obj) {
        File saveDirectory = null;
        try {
            saveDirectory = obj.isSavedInDimension() ? this.getOrCreateDimensionSaveDirectory() : this.getOrCreateGlobalSaveDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saveDirectory == null) return null;
        CMFJsonMapper jsonMapper = new CMFJsonMapper();
        try {
            File objDirectory = new File(saveDirectory.getAbsolutePath() + (!obj.getFolderName().isEmpty() ? File.separator + obj.getFolderName() : ""));
            if (!(objDirectory.exists()) && !objDirectory.mkdirs()) {
                throw new FileNotFoundException(objDirectory.getAbsolutePath());
            }
            File saveFile = new File(objDirectory.getAbsolutePath() + File.separator + obj.getFileName() + ".json");
            return jsonMapper.readObject(JsonObjectTranslator.get(), saveFile, obj.getClass());
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the current mod state to mod_state.json in the dimension directory. Failures are only
     * logged.
     */
    public void saveModStateFile() {
        CMFJsonMapper jsonMapper = new CMFJsonMapper();
        try {
            File saveDirectory = this.getOrCreateDimensionSaveDirectory();
            File saveFile = new File(saveDirectory.getAbsolutePath() + File.separator + "mod_state.json");
            saveFile.createNewFile();
            jsonMapper.writeObject(JsonObjectTranslator.get(), true, saveFile, TSModState.getCurrentModState());
            System.out.println("trafficsim: Successfully saved mod state data in dimension.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the parsed mod_state.json for later reading through getPreWorldLoadModState. Returns
     * false when the file is missing or cannot be read, and in that case the field keeps its
     * previous value, which starts as null.
     */
    public boolean loadModStateFile() {
        CMFJsonMapper jsonMapper = new CMFJsonMapper();
        try {
            File saveDirectory = this.getOrCreateDimensionSaveDirectory();
            File saveFile = new File(saveDirectory.getAbsolutePath() + File.separator + "mod_state.json");
            if (!saveFile.exists()) return false;
            TSModState dDO = jsonMapper.readObject(JsonObjectTranslator.get(), saveFile, TSModState.class);
            this.preWorldLoadModState = dDO;
            System.out.println("trafficsim: Successfully loaded previous mod state data in dimension.");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Also cancels a pending delete for the same identifier, so an object that is re-added after
     * removal is written again rather than deleted. Resetting ticksDirtyNoChange pushes back the
     * save in tick.
     */
    public boolean addData(TSDataFileObject dataObject) {
        this.ticksDirtyNoChange = 0;
        this.dataObjectsToRemove.remove(dataObject.getIdentifier());
        if (this.unsavedDataObjects.containsKey(dataObject)) return false;
        this.unsavedDataObjects.put(dataObject.getIdentifier(), dataObject);
        return true;
    }

    /**
     * Drops any pending save for the identifier, so the file is deleted rather than rewritten.
     * Returns false when a delete is already queued, and that earlier entry is kept.
     */
    public boolean removeData(TSDataFileObject dataObject) {
        this.ticksDirtyNoChange = 0;
        this.unsavedDataObjects.remove(dataObject.getIdentifier());
        if (this.dataObjectsToRemove.containsKey(dataObject.getIdentifier())) return false;
        this.dataObjectsToRemove.put(dataObject.getIdentifier(), dataObject);
        return true;
    }

    public void setDirty() {
        this.dirty = true;
    }

    /**
     * "trafficsim" is appended straight onto the world path the world wrapper returns. Dimension
     * data lives in trafficsim/dimensions/<dimension name> below it.
     */
    private String getSaveLocation(boolean saveInDimension) {
        String s = this.simulation.getWorld().getCompleteServerWorldFilePath() + "trafficsim";
        if (saveInDimension) {
            s += File.separator + "dimensions" + File.separator + this.simulation.getWorld().getDimensionName();
        }
        return s;
    }

    /**
     * The directory is cached only after it exists. When creation fails, an IOException is thrown
     * and the cache stays null, so the next call tries again.
     */
    private File getOrCreateGlobalSaveDirectory() throws Exception {
        if (this.globalSaveDirectory != null) return this.globalSaveDirectory;
        String saveLocation = this.getSaveLocation(false);
        File saveDirectory = new File(saveLocation);
        if (!(saveDirectory.exists()) && !saveDirectory.mkdirs()) {
            throw new IOException("Couldn't create the directory \"" + saveDirectory + "\"");
        }
        this.globalSaveDirectory = saveDirectory;
        return this.globalSaveDirectory;
    }

    /**
     * Works the same way as the global directory, but is rooted at the dimension path.
     */
    private File getOrCreateDimensionSaveDirectory() throws Exception {
        if (this.dimensionSaveDirectory != null) return this.dimensionSaveDirectory;
        String saveLocation = this.getSaveLocation(true);
        File saveDirectory = new File(saveLocation);
        if (!(saveDirectory.exists()) && !saveDirectory.mkdirs()) {
            throw new IOException("Couldn't create the directory \"" + saveDirectory + "\"");
        }
        this.dimensionSaveDirectory = saveDirectory;
        return this.dimensionSaveDirectory;
    }

    public TSModState getPreWorldLoadModState() {
        return preWorldLoadModState;
    }

    /**
     * Reads <root>/<fileName>.json into clazz, with the result cast unchecked to the caller's
     * type. Returns null when the root cannot be created, the file is missing, or parsing fails.
     */
    public <T> T readJsonFile(Class clazz, String fileName, boolean savedToDimension) {
        CMFJsonMapper jsonMapper = new CMFJsonMapper();
        try {
            File saveDirectory = savedToDimension ? this.getOrCreateDimensionSaveDirectory() : this.getOrCreateGlobalSaveDirectory();
            File runningProgramsFile = new File(saveDirectory.getAbsolutePath() + File.separator + fileName + ".json");
            if (!runningProgramsFile.exists()) return null;
            try {
                return (T) jsonMapper.readObject(JsonObjectTranslator.get(), runningProgramsFile, clazz);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This is an inner class so it can use the enclosing getDirectoryFrom and share its choice of
     * root. Each call builds a fresh list. A file that fails to parse is logged and skipped, and a
     * folder that is missing gives an empty list, never null.
     */
    private class DataFileObjectHandler<T extends TSDataFileObject> {
        CMFJsonMapper jsonMapper = new CMFJsonMapper();
        final Class clazz;
        final Tuple2d<String, Boolean> folder;

        DataFileObjectHandler(Tuple2d<String, Boolean> folder, Class<T> clazz) {
            this.folder = folder;
            this.clazz = clazz;
        }

        /**
         * Reads two levels deep, taking the .json files in each chunk subfolder. Files lying
         * directly in the top folder are ignored.
         */
        List<T> readChunk() {
            List<T> result = new ArrayList<>();
            try {
                File directory = getDirectoryFrom(folder);
                if (directory.exists()) {
                    for (File chunkDir : directory.listFiles()) {
                        if (chunkDir.isDirectory()) {
                            // Read all the objects inside this chunk folder
                            for (File file : chunkDir.listFiles()) {
                                if (file.getName().endsWith(".json")) {
                                    try {
                                        T dO = (T) jsonMapper.readObject(JsonObjectTranslator.get(), file, clazz);
                                        result.add(dO);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Reads only the .json files directly inside the folder. Subfolders are not searched.
         */
        List<T> read() {
            List<T> result = new ArrayList<>();
            try {
                File directory = getDirectoryFrom(folder);
                if (directory.exists()) {
                    // Read all the objects inside this folder
                    for (File file : directory.listFiles()) {
                        if (file.getName().endsWith(".json")) {
                            try {
                                T dO = (T) jsonMapper.readObject(JsonObjectTranslator.get(), file, clazz);
                                result.add(dO);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
