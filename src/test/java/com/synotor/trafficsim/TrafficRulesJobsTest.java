package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.simulation.collision.AABBObstacle;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.collision.PatherExpanse;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.AutonomousDriving;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DBFollowLane;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DecisionBlock;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DecisionBlockResult;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.DecisionBlockState;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.PathNotFoundStateReason;
import com.synotor.trafficsim.util.math.IntRange;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.IntRangeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.node.VehicleBanHandlerEntryDataObject;

/**
 * Yielding, lane changing and the Max Vehicle Amount: vehicles of the
 * shared test pack driving roads built through console lines.
 */
class TrafficRulesJobsTest {

    private static final Pattern VEHICLE_ENTITY =
            Pattern.compile("^(\\d+) trafficsim:entity_vehicle (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+) \\|");

    private static final Pattern VEHICLE_COUNT = Pattern.compile("There are currently (\\d+) vehicles loaded in this dimension!");

    /** Yaw of the player when placing nodes: a node faces where the player looks. */
    private static final String EAST = "-90", SOUTH = "0", WEST = "90", NORTH = "180";

    /**
     * A minor road (0,10) -> A (20,10) -> M (30,10) at 10 km/h and a major road (20,70) -> B (20,20)
     * -> M at 50 km/h merging at M, then round a loop M -> (60,10) -> (60,80) -> (0,80) ->
     * (0,10). Node A yields to node B (the yield connector's default, strict). The pack program
     * "Yield Pair" puts a car on each road: (8.5,10.5) on the minor one, (20.5,60.5) on the major one.
     */
    @Test
    void vehicleApproachingAYieldNodeWaitsForTheVehicleNearTheNodeItYieldsTo(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        List<String> lines = new ArrayList<>(List.of("/trafficsim reloadcontent"));
        lines.addAll(nodes(EAST, "0 10", "20 10", "30 10", "60 10"));
        lines.addAll(nodes(SOUTH, "60 80"));
        lines.addAll(nodes(WEST, "0 80"));
        lines.addAll(nodes(NORTH, "20 70", "20 20"));
        lines.addAll(List.of("hold trafficsim:road", "tick"));
        lines.addAll(connect("0 10", "20 10", "20 10", "30 10", "30 10", "60 10", "60 10", "60 80",
                "60 80", "0 80", "0 80", "0 10", "20 70", "20 20", "20 20", "30 10"));
        lines.addAll(speedLimit("0 10", "10"));
        lines.addAll(speedLimit("20 70", "50"));
        lines.addAll(speedLimit("30 10", "50"));
        lines.addAll(List.of("hold trafficsim:yield_connector", "tick", "use 20 64 10", "use 20 64 20", "tick",
                "/trafficsim reload", "tp 15 64 25"));
        lines.addAll(runProgram("Yield Pair"));
        for (int i = 0; i < 22; i++) {
            lines.addAll(List.of("tick 10", "entities"));
        }
        String out = Game.run(dir, lines.toArray(new String[0]));

        List<Map<String, double[]>> snapshots = vehicleSnapshots(out);
        Map<String, double[]> first = snapshots.stream().filter(s -> s.size() == 2).findFirst().orElseThrow();
        String minor = null, major = null;
        for (Map.Entry<String, double[]> vehicle : first.entrySet()) {
            if (vehicle.getValue()[2] < 12) minor = vehicle.getKey(); else major = vehicle.getKey();
        }
        assertTrue(minor != null && major != null, out);
        // The first look at the major car on the main road past M ...
        int passed = -1;
        for (int i = 0; i < snapshots.size() && passed < 0; i++) {
            double[] p = snapshots.get(i).get(major);
            if (p != null && p[0] > 30 && Math.abs(p[2] - 10.5) < 0.5) passed = i;
        }
        assertTrue(passed > 0, out);
        // ... finds the minor car waiting with its front at A, where it has stood since the last look,
        double[] waiting = snapshots.get(passed).get(minor);
        assertEquals(18.5, waiting[0], 0.2, out);
        assertEquals(waiting[0], snapshots.get(passed - 1).get(minor)[0], 0.001, out);
        // ... and once the way is clear it drives on behind the major car.
        Map<String, double[]> last = snapshots.get(snapshots.size() - 1);
        assertTrue(last.get(minor)[0] > 20 && last.get(minor)[0] < last.get(major)[0], out);
    }

    /**
     * A road (0,10) -> (40,10) of 2 lanes (road tool properties screen) going on as 1 lane to
     * (70,10), then a loop back. Lane 1 (z 15.5) has no continuation: the pack program "Lane Car"
     * puts a car there at x 5.5, and it changes into lane 0 (z 10.5) before the lane ends.
     */
    @Test
    void vehicleInALaneThatEndsChangesIntoTheLaneThatGoesOn(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        List<String> lines = new ArrayList<>(List.of("/trafficsim reloadcontent"));
        lines.addAll(nodes(EAST, "0 10", "40 10", "70 10"));
        lines.addAll(nodes(SOUTH, "70 40"));
        lines.addAll(nodes(WEST, "0 40"));
        lines.addAll(List.of("hold trafficsim:road", "tick"));
        lines.addAll(numberLanes(2));
        lines.addAll(connect("0 10", "40 10"));
        lines.addAll(numberLanes(1));
        lines.addAll(connect("40 10", "70 10", "70 10", "70 40", "70 40", "0 40", "0 40", "0 10"));
        lines.addAll(speedLimit("0 10", "50"));
        lines.addAll(List.of("/trafficsim reload", "tp 40 64 30"));
        lines.addAll(runProgram("Lane Car"));
        lines.addAll(List.of("tick", "entities"));
        for (int i = 0; i < 12; i++) {
            lines.addAll(List.of("tick 10", "entities"));
        }
        String out = Game.run(dir, lines.toArray(new String[0]));

        List<double[]> track = new ArrayList<>();
        for (Map<String, double[]> snapshot : vehicleSnapshots(out)) {
            assertTrue(snapshot.size() <= 1, out);
            track.addAll(snapshot.values());
        }
        assertFalse(track.isEmpty(), out);
        // Spawned in lane 1, on its way out of it at the first look ...
        assertTrue(track.get(0)[2] > 12 && track.get(0)[0] < 20, out);
        // ... in lane 0 before the end of the two-lane segment ...
        boolean inLane0BeforeEnd = false;
        for (double[] p : track) {
            if (p[0] < 36 && Math.abs(p[2] - 10.5) < 0.05) inLane0BeforeEnd = true;
        }
        assertTrue(inLane0BeforeEnd, out);
        // ... and on along the one-lane segment.
        double[] last = track.get(track.size() - 1);
        assertTrue(last[0] > 42 && Math.abs(last[2] - 10.5) < 0.05, out);
    }

    /**
     * Max Vehicle Amount set to 3 in the common config before a start: a district of density 10
     * around a loop (the lines of SimulationJobsTest) spawns no more than 3 vehicles.
     */
    @Test
    void maxVehicleAmountCapsTheVehiclesADistrictSpawns(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        Game.start(dir);
        Path config = dir.resolve("config/trafficsimulator-common.toml");
        String text = Files.readString(config, StandardCharsets.UTF_8);
        assertTrue(text.contains("\"Max Vehicle Amount\" = 200"), text);
        Files.writeString(config, text.replace("\"Max Vehicle Amount\" = 200", "\"Max Vehicle Amount\" = 3"), StandardCharsets.UTF_8);

        String out = Game.start(dir, Game.concat(SimulationJobsTest.LOOP, SimulationJobsTest.SPEED_LIMIT,
                // the district planner's Districts tab: a district around the loop, one interval of density 10 with the pack's group
                SimulationJobsTest.DISTRICT, new String[]{
                // in the spawning ring around the district, out of view; spawn points are random and a
                // pass may place fewer than allowed, so the passes (every 40 ticks) get 300 ticks to fill it
                "tp 15 64 130", "tick 300", "/trafficsim countVehicles", "tick 100", "/trafficsim countVehicles"}));

        Matcher counts = VEHICLE_COUNT.matcher(out);
        List<Integer> found = new ArrayList<>();
        while (counts.find()) {
            found.add(Integer.parseInt(counts.group(1)));
        }
        assertEquals(List.of(3, 3), found, out);
    }

    /**
     * The rule under a vehicle's check for room ahead: its box (sideways 1, backward 2 and forward
     * 5 of its position) finds an obstacle standing just inside its front edge.
     */
    @Test
    void obstacleJustInsideTheFrontOfAPathersBoxIsFound() {
        PatherExpanse expanse = new PatherExpanse(5, 2, 1, 2, 5, 2, 1, 5);
        Obstacle obstacle = new AABBObstacle(new AxisAlignedBB(-0.1, 0, 4.5, 0.1, 1, 4.7));
        assertSame(obstacle, CollisionHandler.getIntersectingObstacleFromPatherExpanse(expanse, new Location(0, 0, 0), List.of(obstacle)));
    }

    /**
     * A block's history of its last run: strict cut succeeded up to an obstacle, then the avoid
     * strategy failed. The last non-failing result is the strict cut one.
     */
    @Test
    void lastNonFailureResultSkipsAFailureTriedAfterIt() throws Exception {
        Constructor<DBFollowLane> constructor = DBFollowLane.class.getDeclaredConstructor(AutonomousDriving.class);
        constructor.setAccessible(true);
        DBFollowLane block = constructor.newInstance((AutonomousDriving) null);
        DecisionBlockResult strictCut = new DecisionBlockResult(block, new DecisionBlockState(new PathNotFoundStateReason("cut")).setSuccess());
        DecisionBlockResult avoid = new DecisionBlockResult(block, new DecisionBlockState(new PathNotFoundStateReason("no dodge")).setFailure());
        Field history = DecisionBlock.class.getDeclaredField("lastDecisionsUntilNonFailure");
        history.setAccessible(true);
        history.set(block, new ArrayList<>(List.of(strictCut, avoid)));
        Method last = DecisionBlock.class.getDeclaredMethod("getLastNonFailureResult");
        last.setAccessible(true);
        assertSame(strictCut, last.invoke(block));
    }

    /** A ban entry as read from JSON without its optional program matcher group goes through a DataCoder and back. */
    @Test
    void banEntryWithoutProgramMatcherGroupEncodesAndDecodes() throws IOException {
        VehicleBanHandlerEntryDataObject entry = new VehicleBanHandlerEntryDataObject();
        entry.laneRange = new IntRangeDataObject(IntRange.from(0, 1));
        byte[] bytes = TSDataObject.toByteArray(entry);
        VehicleBanHandlerEntryDataObject back = new VehicleBanHandlerEntryDataObject(
                new DataStreamCoder(new DataInputStream(new ByteArrayInputStream(bytes)), null));
        assertEquals(1, back.laneRange.end);
        assertNull(back.programMatcherGroup);
    }

    /** Nodes placed on the ground at "x z" (y 64) while looking towards yaw. */
    private static List<String> nodes(String yaw, String... positions) {
        List<String> lines = new ArrayList<>(List.of("hold trafficsim:traffic_node 16", "tick", "tp 0.5 64 0.5 " + yaw + " 30"));
        for (String p : positions) {
            String[] xz = p.split(" ");
            lines.add("use " + xz[0] + " 63 " + xz[1]);
        }
        lines.add("tick 2");
        return lines;
    }

    /** With the road tool held: a segment from each "x z" to the next one in pairs. */
    private static List<String> connect(String... positions) {
        List<String> lines = new ArrayList<>();
        for (String p : positions) {
            String[] xz = p.split(" ");
            lines.add("use " + xz[0] + " 64 " + xz[1]);
        }
        lines.add("tick 2");
        return lines;
    }

    /** With the road tool held: its properties screen, the number of lanes for the next segments. */
    private static List<String> numberLanes(int lanes) {
        return List.of("sneak on", "use", "sneak off", "type 1 ", "press backspace", "type 1 " + lanes, "click 9", "tick");
    }

    /** The editor on node "x z": its speed limit in km/h. */
    private static List<String> speedLimit(String node, String kmh) {
        String[] xz = node.split(" ");
        return List.of("hold trafficsim:editor", "tick", "use " + xz[0] + " 64 " + xz[1],
                "click 1", "press ctrl+a", "press backspace", "type 1 " + kmh, "click 5", "tick");
    }

    /** Runs a pack program from the district planner's Programs tab. */
    private static List<String> runProgram(String title) {
        return List.of("hold trafficsim:district_planner", "tick", "use", "tick 2", "click 6", "click 17", "tick 2",
                "type 7 " + title, "click 140 86", "click 0", "tick", "close", "tick");
    }

    /** One map per "entities" line in the output: the server positions of the vehicle entities by entity id. */
    private static List<Map<String, double[]>> vehicleSnapshots(String out) {
        List<Map<String, double[]>> snapshots = new ArrayList<>();
        for (String line : out.split("\\R")) {
            if (line.matches("\\d+ entit(y|ies)")) {
                snapshots.add(new LinkedHashMap<>());
                continue;
            }
            Matcher m = VEHICLE_ENTITY.matcher(line);
            if (m.find() && !snapshots.isEmpty()) {
                snapshots.get(snapshots.size() - 1).put(m.group(1), new double[]{
                        Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4))});
            }
        }
        return snapshots;
    }
}
