/*
 * Tests the /trafficsim and /ts commands end to end: each test installs the test pack into a
 * temporary directory, feeds Game.run a script of console lines and asserts on the text it
 * returns. The shared scripts ROAD, SPEED_LIMIT and TASK_ROUTE build a road, give it a speed limit
 * and schedule one vehicle on it. withVehicle chains them with a reload and a wait, so a vehicle
 * is on the road before a test's own lines run. Movement is checked by reading the vehicle's x
 * from each "entities" listing and comparing the values in order. The last two tests call the
 * command classes directly with null arguments to check the failure results they return.
 */
package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synotor.cmf.commands.CommandResult;
import com.synotor.trafficsim.commands.TrafficSimulatorCommand;
import com.synotor.trafficsim.commands.TrafficSimulatorTestCommand;

/**
 * The operator's commands /trafficsim and /ts, typed on the start's console. Every
 * start installs the test pack: the packs are read when the mod is first loaded in the JVM.
 */
class CommandJobsTest {

    /** Two nodes facing east, 40 blocks apart at y 64, joined by the road tool. */
    static final String[] ROAD = {
            "tp 0.5 64 0.5 -90 30",
            "hold trafficsim:traffic_node 64", "tick", "use 0 63 0", "tick", "use 40 63 0", "tick",
            "hold trafficsim:road", "tick", "use 0 64 0", "use 40 64 0",
    };

    /** A speed limit of 30 km/h on the first node (the editor's node screen): without one vehicles stand. */
    static final String[] SPEED_LIMIT = {
            "hold trafficsim:editor", "tick", "use 0 64 0", "tick",
            "type 1", "press backspace", "press backspace", "press backspace", "type 1 30", "click 5", "tick",
    };

    /**
     * A task route from node 0 64 0 to node 40 64 0 made in the district planner, with one
     * schedule entry: the test pack's spawning group, at most one vehicle.
     */
    static final String[] TASK_ROUTE = {
            "hold trafficsim:district_planner", "tick", "use", "tick",
            "click 6", "click 16", "tick", "click 9", "tick 2", "type 0 myroute", "click 4", "tick 2",
            // Schedule: add an entry, pick the group, interval 1 s.
            "click 11", "tick", "click 1", "tick", "click 3", "tick", "type 1 Test Traffic", "click 100 60", "click 2", "tick",
            "type 5", "press backspace", "press backspace", "press backspace", "type 5 1", "click 6", "tick",
            // First stop at 40 64 0, then a stop inserted before it, moved to 0 64 0.
            "click 8", "tick", "click 9", "tick", "click 1", "tick",
            "type 0", "press backspace", "type 0 40", "type 1", "press backspace", "type 1 64", "click 4", "tick",
            "click 8", "tick", "click 40 73", "click 9", "tick", "click 1", "tick",
            "type 1", "press backspace", "type 1 64", "click 4", "tick",
            "click 10", "tick", "close",
    };

    /** A road with a speed limit, a task route driving it, and the player beside it until a vehicle drives. */
    static String[] withVehicle(String... lines) {
        // The reload follows ROAD and SPEED_LIMIT, so the rebuilt network holds the new road. The
        // next test class method shows a fresh road is only found after a reload. tick 60 then
        // waits while the player stands at 20 64 12, 12 blocks off the middle of the road from x 0
        // to x 40.
        return Game.concat(ROAD, SPEED_LIMIT, new String[] {"/trafficsim reload"}, TASK_ROUTE, new String[] {"tp 20 64 12", "tick 60"}, lines);
    }

    /**
     * Captures the signed decimal that follows the vehicle's entity id in an "entities" line,
     * which vehicleXs treats as the x coordinate. The trailing space requires the number to end
     * there.
     */
    static final Pattern VEHICLE_ENTITY = Pattern.compile("trafficsim:entity_vehicle (-?[0-9.]+) ");

    /** The server-side x of the vehicle entity in each "entities" listing, in order. */
    static List<Double> vehicleXs(String out) {
        List<Double> xs = new ArrayList<>();
        Matcher m = VEHICLE_ENTITY.matcher(out);
        // Each find resumes after the previous match, so three "entities" lines showing one
        // vehicle yield three values in output order.
        while (m.find()) {
            xs.add(Double.parseDouble(m.group(1)));
        }
        return xs;
    }

    @Test
    void pauseHoldsTheVehiclesAndContinueLetsThemDrive(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, withVehicle(
                "entities", "/trafficsim pause simulation", "tick 40", "entities",
                "/trafficsim continue simulation", "tick 10", "entities",
                "/trafficsim pause spawners", "/trafficsim continue spawners",
                "/trafficsim pause vehicles", "/trafficsim continue vehicles",
                "/trafficsim pause vehiclePathPlanners", "/trafficsim continue vehiclePathPlanners"));
        // Each pause and continue pair is checked only by its message here; the positions below
        // test only the simulation pair.
        for (String message : new String[] {"The simulation is now on hold.", "The simulation now continues.",
                "All Vehicle Spawners are now on hold.", "Spawners now continue spawning vehicles.",
                "No vehicles can accelerate now.", "Vehicles can accelerate again.",
                "Path planner results are no longer applied to vehicles.", "Vehicles can apply their path planner again."}) {
            assertTrue(out.contains(message), message + "\n" + out);
        }
        List<Double> xs = vehicleXs(out);
        // The three listings come before the pause, after 40 paused ticks and after 10 ticks of
        // continue.
        assertEquals(3, xs.size(), out);
        // An unchanged x across the 40 paused ticks means the vehicle did not move.
        assertEquals(xs.get(0), xs.get(1), "a paused simulation moves no vehicle\n" + out);
        assertTrue(xs.get(2) > xs.get(1), "after continue the vehicle drives on\n" + out);
    }

    @Test
    void removeAllVehiclesRemovesTheVehiclesAndTheirEntities(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, withVehicle(
                "entities", "/trafficsim removeAllVehicles", "entities", "/trafficsim countVehicles",
                "/trafficsim removeAllVehicles"));
        // Only the first listing shows a vehicle; the one after removal matches nothing, and the
        // second removeAllVehicles, with none left, reports that none were found.
        assertEquals(1, vehicleXs(out).size(), out);
        assertTrue(out.contains("Successfully removed 1 vehicles!"), out);
        assertTrue(out.contains("There are currently 0 vehicles loaded in this dimension!"), out);
        assertTrue(out.contains("No vehicles found!"), out);
    }

    @Test
    void removeAllVehiclesWithARadiusKeepsTheVehiclesOutsideIt(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        // The pause keeps the vehicle on the road between x 0 and x 40 at z 0. From 100 64 100 it
        // is at least about 116 blocks away, beyond a radius of 10, so nothing is removed. From 20
        // 64 12 it is at most about 23 blocks away, inside 50.
        String out = Game.run(dir, withVehicle(
                "/trafficsim pause simulation", "tp 100 64 100", "/trafficsim removeAllVehicles 10",
                "/trafficsim countVehicles", "tp 20 64 12", "/trafficsim removeAllVehicles 50",
                "/trafficsim countVehicles"));
        assertTrue(out.contains("No vehicles found!"), out);
        assertTrue(out.contains("There are currently 1 vehicles loaded in this dimension!"), out);
        assertTrue(out.contains("Successfully removed 1 vehicles!"), out);
        assertTrue(out.contains("There are currently 0 vehicles loaded in this dimension!"), out);
    }

    @Test
    void aRadiusThatIsNotANumberIsRefused(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, "/trafficsim removeAllVehicles ten");
        assertTrue(out.contains("ten is not a valid radius!"), out);
    }

    @Test
    void nudgeMovesTheNearestVehicleAlongItsPath(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        // Pausing vehicles before the first listing holds the vehicle still, so the nudge is the
        // only change between the two listings.
        String out = Game.run(dir, withVehicle(
                "/trafficsim pause vehicles", "tick 2", "entities", "/trafficsim nudgeClosestVehicle 5", "entities",
                "/trafficsim nudgeClosestVehicle far"));
        assertTrue(out.contains("Successfully nudged the nearest vehicle by 5.0 blocks!"), out);
        List<Double> xs = vehicleXs(out);
        assertEquals(2, xs.size(), out);
        // On a road running east, the 5 block nudge shows as x growing by 5, within 0.02.
        assertEquals(xs.get(0) + 5, xs.get(1), 0.02, out);
        assertTrue(out.contains("far is not a valid number!"), out);
    }

    @Test
    void nudgeWithoutVehiclesFindsNone(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        // Without the setup scripts the world holds no vehicle, so the nudge has nothing to find.
        String out = Game.run(dir, "/trafficsim nudgeClosestVehicle 3");
        assertTrue(out.contains("No vehicles found!"), out);
    }

    @Test
    void countsAreThoseOfThePlayersDimension(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, withVehicle("/trafficsim countVehicles", "/trafficsim countRegisteredEntities"));
        assertTrue(out.contains("There are currently 1 vehicles loaded in this dimension!"), out);
        // The player and the vehicle's entity.
        assertTrue(out.contains("There are currently 2 entities registered in this dimension!"), out);
    }

    @Test
    void reloadRebuildsTheRoadNetwork(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        // No reload follows ROAD here, so the first findroad runs against the network as it stood
        // before the road existed.
        List<String> lines = new ArrayList<>(Arrays.asList(ROAD));
        lines.addAll(List.of("tp 5 65 0.5", "/ts findroad", "/trafficsim reload", "/ts findroad"));
        String out = Game.run(dir, lines.toArray(new String[0]));
        assertTrue(out.contains("All worlds successfully reloaded!"), out);
        // lastIndexOf from the reload message searches only the output before it, and indexOf from
        // it only the output after. This ties each findroad result to its side of the reload.
        int reload = out.indexOf("All worlds successfully reloaded!");
        assertTrue(out.lastIndexOf("Found: 0, Quadrant: 0", reload) >= 0, "the new road is not in the network before\n" + out);
        assertTrue(out.indexOf("Found: 1, Quadrant: 0", reload) > reload, "and is after the reload\n" + out);
    }

    @Test
    void reloadContentReadsThePacksAgainAndKeepsTheVehiclesDriving(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, withVehicle("/trafficsim reloadcontent", "entities", "tick 10", "entities",
                "/trafficsim countVehicles"));
        int reload = out.indexOf("Reloading content...");
        assertTrue(reload >= 0, out);
        String after = out.substring(reload);
        int tileEntities = after.indexOf("Reloading tile entities...");
        int vehicles = after.indexOf("Reloading vehicles...");
        int done = after.indexOf("Done reloading content!");
        // The chained test needs all three messages after the start message, in the order tile
        // entities, vehicles, done; a missing one gives -1 and fails.
        assertTrue(0 < tileEntities && tileEntities < vehicles && vehicles < done, after);
        // Read again on the server, then on the client (the reload packet).
        assertEquals(2, after.split("Traffic Simulator - 1 packs loaded\\.", -1).length - 1, after);
        assertTrue(after.contains("There are currently 1 vehicles loaded in this dimension!"), out);
        // Both listings follow the reload, so an x that grows over the 10 ticks shows the vehicle
        // kept driving.
        List<Double> xs = vehicleXs(after);
        assertEquals(2, xs.size(), after);
        assertTrue(xs.get(1) > xs.get(0), after);
    }

    @Test
    void devCommandRunsEachBranch(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        List<String> lines = new ArrayList<>(Arrays.asList(ROAD));
        // The reload before the /ts lines puts the road into the network, so findroad can report
        // one road found. The wrench is held before jsonsave, whose file is expected to contain
        // its id.
        lines.addAll(List.of("/trafficsim reload", "tp 5 65 0.5",
                "/ts prog", "/trafficsim countVehicles", "/ts step", "/ts toggleSpawning", "tick",
                "/ts togglemegapause", "/ts togglemegapause", "/ts rotVert",
                "hold trafficsim:wrench", "/ts jsonsave", "/ts jsonread",
                "/ts findroad", "/ts placeroo", "/ts path"));
        String out = Game.run(dir, lines.toArray(new String[0]));
        for (String expected : new String[] {"Vehicle spawned", "There are currently 1 vehicles loaded in this dimension!",
                "Next step...", "Spawning set to true", "Mega pause set to true-true", "Mega pause set to false-false",
                "Wheels", "Seats", "Read: com.synotor.trafficsim.json.TESTDataFile", "Found: 1, Quadrant: 0",
                "Placed 2 objects.", "Route: null"}) {
            assertTrue(out.contains(expected), expected + "\n" + out);
        }
        // Reads back the file jsonsave wrote in the temporary world's save and checks both the
        // test string and the held item.
        String saved = Files.readString(dir.resolve("saves/world/trafficsim/test/test.json"));
        assertTrue(saved.contains("\"test_string\": \"This is a test\""), saved);
        assertTrue(saved.contains("\"id\": \"trafficsim:wrench\""), saved);
        // Besides each expected line, no branch may print the generic error text.
        assertFalse(out.contains("An unexpected error occurred"), out);
    }

    @Test
    void devCommandIgnoresASenderThatIsNoPlayer() {
        // A null sender is not a player, so the dev command returns a failure with no message.
        CommandResult result = new TrafficSimulatorTestCommand().execute(null, null, new String[] {"step"});
        assertFalse(result.success);
        assertNull(result.message);
    }

    @Test
    void commandsNeedingAWorldFailWithoutOne() {
        // With a null sender no world is found, so countVehicles fails with the world error
        // message.
        CommandResult result = new TrafficSimulatorCommand().execute(null, null, new String[] {"countVehicles"});
        assertFalse(result.success);
        assertEquals("Error! World is null.", result.message);
    }
}
