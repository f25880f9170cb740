package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs F1-F7 and G1-G2: the simulation ticking, vehicles spawning and driving, and content packs
 * loading. Every test starts the game with the shared test pack and builds what it needs through
 * console lines.
 */
class SimulationJobsTest {

    /** Four nodes at y 64 joined into a one-way loop (0,10) -> (30,10) -> (30,40) -> (0,40) -> (0,10). */
    private static final String[] ROAD_LOOP = {
            "hold trafficsim:traffic_node 16", "tick",
            "use 0 63 10", "use 30 63 10", "use 30 63 40", "use 0 63 40", "tick 2",
            "hold trafficsim:road", "tick",
            "use 0 64 10", "use 30 64 10",
            "use 30 64 10", "use 30 64 40",
            "use 30 64 40", "use 0 64 40",
            "use 0 64 40", "use 0 64 10",
            "tick 2",
    };

    /** 50 km/h on node (0,10) with the editor; the reload spreads it along the loop. */
    private static final String[] SPEED_LIMIT = concat(
            new String[]{"hold trafficsim:editor", "tick", "use 0 64 10"},
            setField(1, "50"),
            new String[]{"click 5", "tick", "/trafficsim reload"});

    /**
     * The district planner's Routes tab: a route "Loop Line" with the stops (0,64,10) and
     * (30,64,40), and one schedule entry taking the pack's spawn group every 10 seconds.
     */
    private static final String[] TASK_ROUTE = concat(
            new String[]{"hold trafficsim:district_planner", "tick", "use", "tick 5",
                    "click 6", "click 16", "tick 5", "click 9", "tick 5",
                    "type 0 Loop Line", "click 4", "tick 5",
                    "click 8", "click 9", "click 1"},
            setField(0, "0"), setField(1, "64"), setField(2, "10"),
            new String[]{"click 4", "tick", "click 70 60",
                    "click 8", "click 9", "click 1"},
            setField(0, "30"), setField(1, "64"), setField(2, "40"),
            new String[]{"click 4", "tick", "click 11", "tick",
                    "click 1", "click 3", "tick 3", "click 60 60", "click 2", "tick"},
            setField(5, "10"),
            new String[]{"click 6", "tick", "click 10", "tick", "close", "tick", "tp 15 64 25"});

    private static final Pattern VEHICLE_ENTITY =
            Pattern.compile("^\\d+ trafficsim:entity_vehicle (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+) \\| client (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+)$");

    @Test
    void taskRouteVehicleSpawnsAndDrivesFromStopToStop(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(ROAD_LOOP, SPEED_LIMIT, TASK_ROUTE,
                new String[]{"tick 60", "entities", "tick 40", "entities", "/trafficsim countVehicles"}));

        List<List<double[]>> snapshots = vehicleSnapshots(out);
        assertEquals(2, snapshots.size(), out);
        assertEquals(1, snapshots.get(0).size(), out);
        assertEquals(1, snapshots.get(1).size(), out);
        double[] before = snapshots.get(0).get(0);
        double[] after = snapshots.get(1).get(0);
        // From the first stop along the segment (0,10) -> (30,10): x grows.
        assertTrue(after[0] > before[0] + 5, out);
        assertTrue(onLoop(before) && onLoop(after), out);
        assertTrue(out.contains("There are currently 1 vehicles loaded in this dimension!"), out);
    }

    /** A node without a speed limit gives the roads after it a limit of 0: the vehicle waits at the first stop. */
    @Test
    void vehicleWaitsOnRoadsWithoutSpeedLimit(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(ROAD_LOOP, new String[]{"/trafficsim reload"}, TASK_ROUTE,
                new String[]{"tick 60", "/trafficsim countVehicles", "tick 40", "entities"}));

        assertTrue(out.contains("There are currently 1 vehicles loaded in this dimension!"), out);
        List<List<double[]>> snapshots = vehicleSnapshots(out);
        assertFalse(snapshots.get(snapshots.size() - 1).isEmpty(), out);
        for (double[] position : snapshots.get(snapshots.size() - 1)) {
            assertEquals(0.5, position[0], 0.01, out);
            assertEquals(10.5, position[2], 0.01, out);
        }
    }

    private static boolean onLoop(double[] p) {
        return p[0] >= -3 && p[0] <= 33 && p[2] >= 5 && p[2] <= 45 && Math.abs(p[1] - 64) < 0.01;
    }

    /** One list per "entities" line in the output: the server positions of the vehicle entities. */
    private static List<List<double[]>> vehicleSnapshots(String out) {
        List<List<double[]>> snapshots = new ArrayList<>();
        for (String line : out.split("\\R")) {
            if (line.matches("\\d+ entit(y|ies)")) {
                snapshots.add(new ArrayList<>());
                continue;
            }
            Matcher m = VEHICLE_ENTITY.matcher(line);
            if (m.matches() && !snapshots.isEmpty()) {
                snapshots.get(snapshots.size() - 1).add(new double[]{
                        Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))});
            }
        }
        return snapshots;
    }

    /** Clears text field n of the open screen and types the value. */
    private static String[] setField(int n, String value) {
        return new String[]{"click " + n, "press ctrl+a", "press backspace", "type " + n + " " + value};
    }

    private static String[] concat(String[]... parts) {
        List<String> all = new ArrayList<>();
        for (String[] part : parts) {
            all.addAll(Arrays.asList(part));
        }
        return all.toArray(new String[0]);
    }
}
