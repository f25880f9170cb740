package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static com.synotor.trafficsim.Game.concat;
import static com.synotor.trafficsim.Game.setField;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperControllerDataObject;

/**
 * The simulation ticking, vehicles spawning and driving, and content packs
 * loading. Every test starts the game with the shared test pack and builds what it needs through
 * console lines.
 */
class SimulationJobsTest {

    /** Four nodes at y 64 joined into a one-way loop (0,10) -> (30,10) -> (30,40) -> (0,40) -> (0,10). */
    static final String[] LOOP = {
            "hold trafficsim:traffic_node 16", "tick",
            "use 0 63 10", "use 30 63 10", "use 30 63 40", "use 0 63 40", "tick 2",
            "hold trafficsim:road", "tick",
            "use 0 64 10", "use 30 64 10",
            "use 30 64 10", "use 30 64 40",
            "use 30 64 40", "use 0 64 40",
            "use 0 64 40", "use 0 64 10",
            "tick 2",
    };

    /** The pack's content, then the loop. */
    private static final String[] ROAD_LOOP = concat(
            // the mods are loaded once per JVM: each start reads its own folder's pack
            new String[]{"/trafficsim reloadcontent"}, LOOP);

    /** 50 km/h on node (0,10) with the editor; the reload spreads it along the loop. */
    static final String[] SPEED_LIMIT = concat(
            new String[]{"hold trafficsim:editor", "tick", "use 0 64 10"},
            setField(1, "50"),
            new String[]{"click 5", "tick", "/trafficsim reload"});

    /**
     * The district planner's Routes tab: a route "Loop Line" with the stops (0,64,10) and
     * (30,64,40), and one schedule entry taking the pack's spawn group every 10 seconds.
     */
    static final String[] TASK_ROUTE = concat(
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

    /**
     * A two-bulb light of the pack at (32,64,12) that node (30,10) obeys, of type tl_two, and a
     * control box at (33,64,12) linked to it: a new cycle with phase p_0 (red bulb on) and p_1
     * (green bulb on), driven by the pack program "Red Then Green" (400 ticks red, 400 green).
     */
    private static final String[] TRAFFIC_LIGHT = {
            "hold trafficsim:traffic_light", "tick", "use 32 63 12", "tick",
            "hold trafficsim:traffic_light_control_box", "tick", "use 33 63 12", "tick",
            "hold trafficsim:editor", "tick",
            "sneak on", "use 30 64 10", "use 32 64 12", "use 33 64 12", "use 32 64 12", "sneak off", "tick",
            // the light's type
            "use 32 64 12", "tick", "click 100 45", "click 1", "tick", "close", "tick",
            // the control box: a new cycle "Two Phases", editable
            "use 33 64 12", "tick", "click 0", "tick 3", "click 6", "tick 3", "type 0 Two Phases", "click 4", "tick 3",
            "type 1 Two Phases", "click 40 65", "click 4", "tick 3", "click 2", "tick", "click 0", "tick",
            // phase p_0: the light with its upper (red) bulb on
            "click 7", "tick", "click 9", "tick", "click 400 25", "click 10", "tick", "click 357 20", "tick",
            // phase p_1: the light with its lower (green) bulb on
            "click 7", "tick", "click 9", "tick", "click 400 25", "click 10", "tick", "click 357 40", "tick",
            // a global program instead of the custom one
            "click 11", "click 12", "tick 3", "type 1 Red Then Green", "click 60 65", "click 2", "tick",
            "close", "tick",
    };

    /**
     * The district planner's Districts tab: a district drawn around the loop (x -13.5..46.5,
     * z -5..55 on the map centred on the player at 0,0), with one interval of density 10 taking
     * the pack's spawn group; the reload puts the loop's nodes into it.
     */
    static final String[] DISTRICT = {
            "hold trafficsim:district_planner", "tick", "use", "tick 5",
            "click 6", "click 14", "tick 5", "click 9", "tick 5",
            "click 200 115", "click 260 115", "click 260 175", "click 200 175 25", "tick 3",
            "click 60 80", "click 11", "tick 3", "click 8", "tick 3", "click 200 110", "click 9", "tick 3",
            "click 4", "tick 3", "click 60 60", "click 2", "tick", "click 5", "tick",
            "close", "tick", "close", "tick", "/trafficsim reload",
    };

    /**
     * The loop without a speed limit, so the task route's vehicle waits at its first stop
     * (0.5, 64, 10.5), and the player walked into it.
     */
    static final String[] BOARDED = concat(ROAD_LOOP, new String[]{"/trafficsim reload"}, TASK_ROUTE,
            new String[]{"tick 60", "tp 0.5 64 10.5", "tick 4", "entities"});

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

    @Test
    void vehicleStopsAtRedLightAndGoesOnGreen(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(ROAD_LOOP, SPEED_LIMIT, TRAFFIC_LIGHT, TASK_ROUTE,
                new String[]{"tick 120", "entities", "tick 100", "entities", "tick 200", "entities"}));

        List<List<double[]>> snapshots = vehicleSnapshots(out);
        assertEquals(3, snapshots.size(), out);
        double[] red1 = snapshots.get(0).get(0);
        double[] red2 = snapshots.get(1).get(0);
        double[] green = snapshots.get(2).get(0);
        // Waiting before node (30,10) while the light is red ...
        assertEquals(red1[0], red2[0], 0.001, out);
        assertEquals(red1[2], red2[2], 0.001, out);
        assertTrue(red1[0] > 25 && red1[0] < 31 && red1[2] < 10, out);
        // ... and past it, on the way to (30,40), once it is green.
        assertEquals(30.5, green[0], 0.1, out);
        assertTrue(green[2] > 12 && green[2] < 40, out);
    }

    @Test
    void walkingIntoAStoppedVehicleBoardsItAndHoldingShiftLeavesIt(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(BOARDED, new String[]{"sneak on", "tick 25", "sneak off", "tick 2", "entities"}));

        String[] parts = out.split("Sneaking");
        assertTrue(Pattern.compile("(?m)^\\d+ minecraft:player .* riding \\d+ \\|").matcher(parts[0]).find(), out);
        Matcher after = Pattern.compile("(?m)^\\d+ minecraft:player (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+) \\| client").matcher(parts[1]);
        assertTrue(after.find(), out);
        // Left at the exit point beside the car, not riding any more.
        double exitX = Double.parseDouble(after.group(1));
        assertTrue(Math.abs(exitX - 0.5) > 1.5 && Math.abs(exitX - 0.5) < 2.5, out);
    }

    @Test
    void walkingInsideAVehicleMovesTheRider(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(BOARDED, new String[]{"walk forward on", "tick 3", "walk forward off", "tick", "entities"}));

        Matcher rider = Pattern.compile("(?m)^\\d+ minecraft:player .* riding \\d+ \\| client (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+)$").matcher(out);
        assertTrue(rider.find(), out);
        double[] before = {Double.parseDouble(rider.group(1)), Double.parseDouble(rider.group(3))};
        // still riding, a few steps further inside the car
        assertTrue(rider.find(), out);
        double[] after = {Double.parseDouble(rider.group(1)), Double.parseDouble(rider.group(3))};
        assertTrue(Math.hypot(after[0] - before[0], after[1] - before[1]) > 0.5, out);
    }

    @Test
    void vehicleEntityDespawnsOutOfRangeAndSpawnsAgainOnReturn(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // the route's vehicle waits at its first stop (0.5, 64, 10.5); the player goes 400 blocks away and back
        String out = Game.run(dir, concat(ROAD_LOOP, new String[]{"/trafficsim reload"}, TASK_ROUTE, new String[]{
                "tick 60", "entities", "tp 15 64 425", "tick 40", "entities", "tp 15 64 25", "tick 40", "entities"}));

        List<List<double[]>> snapshots = vehicleSnapshots(out);
        assertEquals(List.of(1, 0, 1), snapshots.stream().map(List::size).toList(), out);
    }

    @Test
    void packAndBuiltInModelsAreBoundOnTheClient(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // its passenger skin seats a driver (and maybe a passenger) in each car
        Game.installPack(dir, "contentpack");
        // The frame before the first one has no view frustum yet, so the second frame is read.
        String out = Game.run(dir, concat(ROAD_LOOP, SPEED_LIMIT, TASK_ROUTE,
                new String[]{"tp 15 64 -10 0 0", "tick 60", "render", "render"}));

        Matcher m = Pattern.compile("entity trafficsim:entity_vehicle \\(CustomEntityRenderer\\): (\\d+) vertices").matcher(out);
        assertTrue(m.find(), out);
        // test_car.obj's body quad and test_wheel.obj's triangle on each of the four wheels (20),
        // and the built-in person.obj (6 quads) for the driver and any passenger.
        int vertices = Integer.parseInt(m.group(1));
        assertTrue(vertices >= 44 && (vertices - 20) % 24 == 0, out);
    }

    @Test
    void districtSpawnsTrafficOutOfViewWhichDespawnsFarAway(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(ROAD_LOOP, SPEED_LIMIT, DISTRICT, new String[]{
                // 90 to 125 blocks from the loop: inside the spawning ring, beyond the view distance of 80
                "tp 15 64 130", "tick 100", "/trafficsim countVehicles", "entities",
                "tp 15 64 25", "tick 5", "entities", "tick 20", "entities",
                "tp 15 64 600", "tick 30", "/trafficsim countVehicles"}));

        Matcher counts = Pattern.compile("There are currently (\\d+) vehicles loaded in this dimension!").matcher(out);
        assertTrue(counts.find(), out);
        assertTrue(Integer.parseInt(counts.group(1)) > 0, out);
        List<List<double[]>> snapshots = vehicleSnapshots(out);
        // Out of view: no entities yet; near: each vehicle has its entity, on the loop, and they drive.
        assertTrue(snapshots.get(0).isEmpty(), out);
        assertFalse(snapshots.get(1).isEmpty(), out);
        assertTrue(snapshots.get(1).stream().allMatch(SimulationJobsTest::onLoop), out);
        assertNotEquals(positions(snapshots.get(1)), positions(snapshots.get(2)), out);
        // Far away they despawn.
        assertTrue(counts.find(), out);
        assertEquals(0, Integer.parseInt(counts.group(1)), out);
    }

    @Test
    void globalProgramRunsItsWorldInternalTrafficAndVehicleBlocks(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // The pack program "Tour of Blocks": message, 100 % chance, 40 km/h on node (0,40), a vehicle
        // of the pack's group at (0.5,64,32), message. Run from the planner's Programs tab. (32, not 25:
        // its random start and speed let a fast one reach the corner at (0,10) within the 40 ticks.)
        String out = Game.run(dir, concat(ROAD_LOOP, new String[]{"/trafficsim reload",
                "hold trafficsim:district_planner", "tick", "use", "tick 2", "click 6", "click 17", "tick 2",
                "type 7 Tour of Blocks", "click 140 86", "click 0", "tick", "close", "tick",
                "/trafficsim countVehicles", "tp 15 64 25", "tick 20", "entities", "tick 20", "entities"}));

        assertTrue(out.indexOf("Block tour started") < out.indexOf("Block tour done"), out);
        assertTrue(out.contains("There are currently 1 vehicles loaded in this dimension!"), out);
        List<List<double[]>> snapshots = vehicleSnapshots(out);
        double[] before = snapshots.get(0).get(0);
        double[] after = snapshots.get(1).get(0);
        // It drives under the new limit towards (0,10).
        assertEquals(0.5, after[0], 0.01, out);
        assertTrue(after[2] < before[2] - 1, out);
    }

    @Test
    void getVehiclesWithAMalformedTagRegexTakesItsFailPort(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // A world program "Bad Tag Lookup": a vehicle of the pack's group at (0.5,64,25), a wait,
        // then "Get vehicles" with the tag regex "tour[", whose fail port sends a message.
        Path programs = Files.createDirectories(dir.resolve("saves/world/trafficsim/programs"));
        Files.writeString(programs.resolve("bad_tag_lookup.json"), "{\"title\": \"Bad Tag Lookup\", \"folder\": \"\", "
                + "\"id\": \"bad_tag_lookup\", \"scope\": 0, \"blocks\": ["
                + "{\"x\": 0, \"y\": 0, \"executable\": {\"type\": 4, \"id\": 0, \"data\": [\"coords\", \"0.5,64,25\", "
                + "\"vehicle_group\", \"testpack:test_group\", \"vehicle_program\", \"\", \"tag\", \"tour\"]}}, "
                + "{\"x\": 0, \"y\": 60, \"executable\": {\"type\": 3, \"id\": 1, \"data\": [\"wait_ticks\", \"5\"]}}, "
                + "{\"x\": 0, \"y\": 120, \"executable\": {\"type\": 13, \"id\": 2, \"data\": [\"radius\", \"0.0\", \"tag\", \"tour[\"]}}, "
                + "{\"x\": 0, \"y\": 180, \"executable\": {\"type\": 1, \"id\": 3, \"data\": [\"message\", \"Vehicle lookup failed\", \"send_to_world\", \"true\"]}}], "
                + "\"port_connections\": [{\"portAId\": \"PROG_START\", \"portBId\": \"4_0_0\"}, {\"portAId\": \"4_0_2\", \"portBId\": \"3_1_0\"}, "
                + "{\"portAId\": \"3_1_2\", \"portBId\": \"13_2_0\"}, {\"portAId\": \"13_2_2\", \"portBId\": \"1_3_0\"}], "
                + "\"documentation\": {\"title\": \"Program Documentation\", \"categories\": []}}");
        String out = Game.run(dir, concat(ROAD_LOOP, new String[]{"/trafficsim reload",
                "hold trafficsim:district_planner", "tick", "use", "tick 2", "click 6", "click 17", "tick 2",
                "type 7 Bad Tag Lookup", "click 140 86", "click 0", "tick", "close", "tick 10"}));

        assertTrue(out.contains("Vehicle lookup failed"), out);
    }

    @Test
    void pausedSimulationStillSavesButSpawnsNothingUntilContinued(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(ROAD_LOOP, SPEED_LIMIT, new String[]{"/trafficsim pause simulation"}, TASK_ROUTE,
                new String[]{"tick 220", "/trafficsim countVehicles", "/trafficsim continue simulation", "tick 60", "/trafficsim countVehicles"}));

        String paused = out.substring(out.indexOf("The simulation is now on hold."), out.indexOf("The simulation now continues."));
        // the save data ticks on every level tick, paused or not: 200 ticks after the new route it is written ...
        assertTrue(Pattern.compile("Saved \\d+/\\d+ data objects to disk\\.").matcher(paused.substring(paused.indexOf("Loop Line"))).find(), out);
        // ... while the task routes, vehicles and the rest wait
        assertTrue(paused.contains("There are currently 0 vehicles loaded in this dimension!"), out);
        assertTrue(out.substring(out.indexOf("The simulation now continues.")).contains("There are currently 1 vehicles loaded in this dimension!"), out);
    }

    @Test
    void roadPaintIsStreamedWhenThePlayerEntersItsSaveChunk(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // A solid red line painted at x 600, z 602..608 (the save chunk 4,4 of 128 blocks).
        Game.run(dir, "/trafficsim reloadcontent", "tp 600 64 600", "tick", "scroll -1", "tick", "hold minecraft:stone", "tick",
                "scroll 1", "tick", "hold trafficsim:road_painter", "tick", "scroll -1", "tick", "scroll 1",
                "sneak on", "use", "sneak off", "click 60 50", "click 60 50", "click 0",
                "type 3 ", "press ctrl+a", "type 3 #ff0000", "click 7", "click 1", "close",
                "use 600 63 602", "use 600 63 606", "use 600 63 608", "tick");
        String out = Game.run(dir, "tp 0 64 0", "tick 300", "render", "render", "tp 600 64 600", "tick 40", "render");

        Matcher m = Pattern.compile("level stage minecraft:after_tripwire_blocks: (\\d+) vertices").matcher(out);
        List<Integer> drawn = new ArrayList<>();
        while (m.find()) {
            drawn.add(Integer.parseInt(m.group(1)));
        }
        assertEquals(List.of(0, 0), drawn.subList(0, 2), out);
        assertTrue(drawn.get(2) > 0, out);
    }

    /** A saved control box compound without the "offset" and "state" keys is loaded, turned into its controller and saved again. */
    @Test
    void controllerCompoundWithoutOffsetOrStateLoadsAndSavesWithDefaults() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putLong("position", new BlockPos(33, 64, 12).asLong());
        nbt.putString("controllable_id", "box");
        WrapperControllerDataObject data = new WrapperControllerDataObject(nbt);
        assertEquals(1, data.toTLCControllable().getOffset().scale);
        WrapperCompountNBT saved = data.createNBT();
        assertTrue(saved.contains("offset") && saved.contains("state"));
    }

    private static boolean onLoop(double[] p) {
        return p[0] >= -3 && p[0] <= 33 && p[2] >= 5 && p[2] <= 45 && Math.abs(p[1] - 64) < 0.01;
    }

    private static List<String> positions(List<double[]> snapshot) {
        List<String> result = new ArrayList<>();
        for (double[] p : snapshot) {
            result.add(Arrays.toString(p));
        }
        return result;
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

}
