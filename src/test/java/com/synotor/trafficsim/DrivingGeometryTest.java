package com.synotor.trafficsim;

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
 * The road shape a vehicle drives: a road leaves and reaches its nodes along the way each node
 * faces (the player's facing when it was placed), and the route vehicle stays on that line.
 */
class DrivingGeometryTest {

    private static final Pattern VEHICLE_ENTITY =
            Pattern.compile("^\\d+ trafficsim:entity_vehicle (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+) \\| client .*$");

    /**
     * Node (0,10) placed facing east, node (30,40) facing south, one road between them: a right
     * turn that leaves (0.5,10.5) heading +x and reaches (30.5,40.5) heading +z, bulging towards
     * the corner (30,10).
     */
    @Test
    void vehicleDrivesTheRightTurnBetweenNodesFacingEastThenSouth(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        List<String> lines = new ArrayList<>(Arrays.asList(Game.concat(new String[]{
                "/trafficsim reloadcontent",
                "hold trafficsim:traffic_node 16", "tick",
                "tp 15 64 0 -90 0", "tick", "use 0 63 10",
                "tp 15 64 0 0 0", "tick", "use 30 63 40", "tick 2",
                "hold trafficsim:road", "tick", "use 0 64 10", "use 30 64 40", "tick 2"},
                // 50 km/h on the first node, then the route "Loop Line" from stop (0,64,10) to stop (30,64,40)
                SimulationJobsTest.SPEED_LIMIT, SimulationJobsTest.TASK_ROUTE)));
        for (int i = 0; i < 20; i++) {
            lines.add("tick 4");
            lines.add("entities");
        }
        String out = Game.run(dir, lines.toArray(new String[0]));

        List<double[]> track = vehicleTrack(out);
        assertTrue(track.size() >= 10, out);
        for (double[] p : track) {
            // Between the two nodes, on the corner (30,10) side of the chord.
            assertTrue(p[0] > 0.3 && p[0] < 30.7 && p[2] > 10.3 && p[2] < 40.7, Arrays.toString(p) + "\n" + out);
            assertTrue(p[2] - 10.5 <= p[0] - 0.5 + 0.05, Arrays.toString(p) + "\n" + out);
            // Leaving the first node eastwards: still on its line while x is small.
            if (p[0] < 4) {
                assertTrue(Math.abs(p[2] - 10.5) < 0.2, Arrays.toString(p) + "\n" + out);
            }
        }
        double[] first = track.get(0);
        double[] last = track.get(track.size() - 1);
        assertTrue(last[0] > first[0] + 15 && last[2] > first[2] + 5, out);
    }

    /** The server position of the one vehicle entity at each "entities" line, in order. */
    private static List<double[]> vehicleTrack(String out) {
        List<double[]> track = new ArrayList<>();
        for (String line : out.split("\\R")) {
            Matcher m = VEHICLE_ENTITY.matcher(line);
            if (m.matches()) {
                track.add(new double[]{
                        Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))});
            }
        }
        return track;
    }
}
