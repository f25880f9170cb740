package com.synotor.trafficsim;

import static com.synotor.trafficsim.Game.concat;
import static com.synotor.trafficsim.Game.setField;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The district planner (trafficsim:district_planner) over the live simulation map, its
 * districts, spawning groups, task routes and global programs, and the shared assets (custom
 * images, animations) of the other screens. Every test drives the screens by console lines and
 * reads what the planner's lists show and what the server saved.
 */
class PlannerJobsTest {

    /** Opens the planner into the air and shows its list on the given tab button (14-17). */
    private static String[] planner(int tab) {
        return new String[]{"hold trafficsim:district_planner", "tick", "use", "tick 2", "click 6", "click " + tab, "tick 2"};
    }

    private static Path trafficsim(Path dir) {
        return dir.resolve("saves/world/trafficsim");
    }

    private static Path overworld(Path dir) {
        return trafficsim(dir).resolve("dimensions/overworld");
    }

    /**
     * The one JSON file in a save folder. Ids come from counters that live as long as the process,
     * so the tests do not name the files.
     */
    private static Path onlyJson(Path folder) throws IOException {
        List<Path> all = jsonFiles(folder);
        assertEquals(1, all.size(), folder + ": " + all);
        return all.get(0);
    }

    private static List<Path> jsonFiles(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(f -> f.toString().endsWith(".json")).toList();
        }
    }

    /**
     * A one-way road loop (0,10) -> (30,10) -> (30,40) -> (0,40) -> (0,10) whose first node is named
     * "Depot" and has no speed limit, so vehicles wait at the first stop; then in the planner's
     * Routes tab the route "Loop Line" with the stops (0,64,10) and (30,64,40), given by their
     * coordinates, and one schedule entry: the pack's spawn group, at most 3 vehicles, every 10 s.
     */
    private static final String[] ROUTE = concat(
            SimulationJobsTest.LOOP,
            new String[]{"hold trafficsim:editor", "tick", "use 0 64 10", "type 0 Depot", "click 5", "tick",
                    "/trafficsim reload"},
            planner(16),
            new String[]{"click 9", "tick 2", "type 0 Loop Line", "click 4", "tick 2",
                    "click 8", "click 9", "click 1"},
            setField(0, "0"), setField(1, "64"), setField(2, "10"),
            new String[]{"click 4", "tick", "click 70 60", "click 8", "click 9", "click 1"},
            setField(0, "30"), setField(1, "64"), setField(2, "40"),
            new String[]{"click 4", "tick", "click 11", "tick", "click 1", "click 3", "tick 3", "click 60 60", "click 2", "tick"},
            setField(4, "3"), setField(5, "10"),
            new String[]{"click 6", "tick", "click 10", "tick", "close", "tick"});

    @Test
    void mapShowsNodesRoadsAndTheMovingVehiclesAndLights(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(ROUTE, new String[]{
                // a light of the pack's type near the first stop
                "hold trafficsim:traffic_light", "tick", "use 3 63 4", "tick",
                "hold trafficsim:editor", "tick", "use 3 64 4", "click 100 45", "click 1", "close",
                // the vehicle spawns and waits at (0.5, 10.5); the map opens centred on the player
                "tp 0.5 64 4.5", "tick 60",
                "hold trafficsim:district_planner", "tick", "use", "tick 5", "screen", "render",
                // nodes off, then on again; vehicles and lights on
                "click 3", "render", "click 3", "click 1", "tick 25", "render", "click 2", "tick 25", "render",
                // the vehicle on the map is focused by a click; then it is moved forward
                "click 214 126", "screen", "/trafficsim nudgeClosestVehicle 5", "tick 25", "screen"}));

        assertTrue(out.contains("\"Depot\""), out);
        int[] drawn = screenVertices(out);
        assertTrue(drawn[1] < drawn[0], "nodes and roads hidden: " + drawn[1] + " < " + drawn[0]);
        assertTrue(drawn[2] > drawn[0], "the vehicle shown: " + drawn[2] + " > " + drawn[0]);
        assertTrue(drawn[3] > drawn[2], "lights shown: " + drawn[3] + " > " + drawn[2]);
        String focused = out.substring(out.indexOf("Clicked (214, 126)"));
        assertTrue(focused.contains("\"Test Car\""), focused);
        assertTrue(focused.contains("\"Speed: 0.0 km/h\""), focused);
        String moved = focused.substring(focused.indexOf("Successfully nudged"));
        assertTrue(moved.contains("\"Test Car\"") && !moved.contains("\"Speed: 0.0 km/h\""), moved);
        // the map follows the focused vehicle, so the map position under the mouse changed
        assertNotEquals(mapPositions(focused)[0], mapPositions(moved)[0], out);
    }

    /** The vertex counts of the planner screen, one per "render" line. */
    private static int[] screenVertices(String out) {
        Matcher m = Pattern.compile("screen CustomScreen \"District Planner\": (\\d+) vertices").matcher(out);
        return m.results().mapToInt(r -> Integer.parseInt(r.group(1))).toArray();
    }

    private static String[] mapPositions(String out) {
        Matcher m = Pattern.compile("\"(X: -?\\d+, Z: -?\\d+)\"").matcher(out);
        return m.results().map(r -> r.group(1)).toArray(String[]::new);
    }

    /** Draws a district on the map: four corners, the last one held until the zone completes. */
    private static final String[] DRAW_DISTRICT = concat(planner(14), new String[]{
            "click 9", "tick 4", "click 250 100", "click 350 100", "click 350 180", "click 250 180 20", "tick"});

    @Test
    void districtIsDrawnNamedColouredGivenAnIntervalCutAndRemoved(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        Game.run(dir, concat(DRAW_DISTRICT, new String[]{
                // select it, edit: name, colour, an interval with density, time span and spawn group
                "click 60 80", "click 11", "click 0", "press ctrl+a", "type 0 Downtown",
                "click 1", "click 3", "press ctrl+a", "type 3 #ff8800", "click 7",
                "click 8", "click 200 110", "click 9"},
                setField(0, "25"),
                new String[]{"click 1", "click 2"},
                setField(0, "12000"),
                new String[]{"click 1", "click 3", "click 4", "tick", "click 100 60", "press escape", "click 5",
                        // cut a square hole into its area (the map is centred on the district now)
                        "click 5", "tick 4", "click 195 100", "click 230 100", "click 230 140", "click 195 140 20", "tick",
                        "close", "tick"}));

        String district = Files.readString(onlyJson(overworld(dir).resolve("districts")));
        assertTrue(district.contains("\"name\": \"Downtown\""), district);
        assertTrue(district.contains("\"red\": 1.0") && district.contains("\"blue\": 0.0"), district);
        assertTrue(district.contains("\"ticks\": 12000"), district);
        assertTrue(district.contains("\"capacity\": 25"), district);
        assertTrue(district.contains("\"spawn groups\": [\"testpack:test_group\"]"), district);
        assertTrue(district.contains("\"x\": 136.5"), district);
        assertTrue(district.split("order_type").length - 1 == 10, "the outline and the hole: " + district);

        String out = Game.run(dir, concat(planner(14), new String[]{"screen", "click 60 80", "click 10", "screen", "click 0", "tick", "screen"}));
        assertTrue(out.contains("\"Current Density: 25\""), out);
        assertTrue(out.contains("Do you want to remove the district \"Downtown\"?"), out);
        assertTrue(jsonFiles(overworld(dir).resolve("districts")).isEmpty());
    }

    @Test
    void zoningNeedsThreePointsAndRightClickCancels(@TempDir Path dir) throws IOException {
        // the planner opened on a block this time
        String out = Game.run(dir, "hold trafficsim:district_planner", "tick", "use 0 63 0", "tick 2", "click 6",
                "click 9", "tick 4", "click 250 100", "click 350 100", "click 350 180 20", "screen", "tick",
                "rightclick 300 150", "rightclick 300 150", "tick", "screen", "close", "tick");

        assertTrue(out.contains("use 0 63 0 up: MAIN_HAND: client CONSUME"), out);
        assertTrue(out.contains("The zone is invalid. You need at least 3 points."), out);
        assertTrue(out.contains("Right-Click to remove last point."), out);
        String cancelled = out.substring(out.lastIndexOf("Screen CustomScreen"));
        assertTrue(cancelled.contains("list CustomScreenList [x=5 y=70 w=150 h=120] entries=0"), cancelled);
        assertTrue(jsonFiles(overworld(dir).resolve("districts")).isEmpty());
    }

    @Test
    void spawningGroupGetsAPackVehicleWithTextureCanvasAndAnimationAndIsCopiedAndRemoved(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        Game.run(dir, concat(planner(15), new String[]{
                "click 9", "tick", "type 0 Buses", "click 4", "tick",
                // add the pack's bus, then edit it
                "click 6", "tick", "type 4 Planner", "click 175 124", "click 2", "click 3",
                "click 213 80", "click 4", "click 60 30",
                // its display: a canvas with the pack image "red"
                "click 7", "click 360 30", "click 8", "click 0", "click 10"},
                setField(0, "Red"),
                new String[]{"click 100 40", "click 2", "click 250 120", "click 0", "click 1",
                // its texture: the second of the pack's textures
                "click 12", "click 0"},
                setField(1, "blue"),
                new String[]{"click 100 35", "click 2", "click 1",
                // the animation editor: a new animation "Doors"
                "click 13", "click 5", "type 0 Doors", "click 4"},
                setField(0, "Doors"),
                new String[]{"click 200 66", "click 3", "tick", "click 18", "tick",
                "click 10", "click 9", "tick"}));

        String group = Files.readString(onlyJson(trafficsim(dir).resolve("spawning_groups")));
        assertTrue(group.contains("\"title\": \"Buses\""), group);
        assertTrue(group.contains("\"identifier\": \"planner_bus\""), group);
        assertTrue(group.contains("\"location\": \"bus_blue\""), group);
        assertTrue(group.contains("\"part_id\":\"display_0\""), group);
        assertTrue(group.contains("\"identifier\": \"red\""), group);
        assertTrue(Files.readString(onlyJson(trafficsim(dir).resolve("animations"))).contains("\"title\": \"Doors\""));

        // copy it as "BusesNight", then remove the original
        String out = Game.run(dir, concat(planner(15), new String[]{
                "type 7 Buses", "click 60 80", "click 12", "tick", "type 0 Night", "click 4", "tick", "click 9", "tick",
                "click 60 80", "click 10", "screen", "click 0", "tick", "screen"}));
        assertTrue(out.contains("Do you want to remove the spawning group \"Buses\"?"), out);
        String list = out.substring(out.lastIndexOf("Screen CustomScreen"));
        assertTrue(list.contains("\"BusesNight\"") && !list.contains("\"Buses\""), list);
        String copy = Files.readString(onlyJson(trafficsim(dir).resolve("spawning_groups")));
        assertTrue(copy.contains("\"title\": \"BusesNight\"") && copy.contains("\"location\": \"bus_blue\""), copy);
    }

    @Test
    void packSpawningGroupOpensReadOnlyAndCannotBeRemoved(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(planner(15), new String[]{"type 7 Test Traffic", "click 60 80", "screen", "click 11", "tick", "screen"}));

        String selected = out.substring(out.indexOf("Clicked (60, 80)"));
        assertTrue(selected.contains("#10 button CustomButton [x=119 y=193 w=15 h=15] \"-\" inactive"), selected);
        String opened = selected.substring(selected.indexOf("Screen CustomScreen \"Edit Spawning Group\""));
        assertTrue(opened.contains("value=\"Test Traffic\""), opened);
        assertTrue(opened.contains("\"Add\" hidden") && opened.contains("\"Remove\" inactive hidden"), opened);
    }

    @Test
    void spawningGroupIsNotCreatedWithoutAName(@TempDir Path dir) throws IOException {
        // "Create" pressed while the name field is still empty
        String out = Game.run(dir, concat(planner(15), new String[]{"click 9", "tick", "click 4", "tick", "screen"}));

        assertTrue(out.substring(out.lastIndexOf("Clicked #4")).contains("Screen CustomScreen \"Enter Text\""), out);
        assertTrue(jsonFiles(trafficsim(dir).resolve("spawning_groups")).isEmpty());
    }

    @Test
    void taskRouteStopsAndScheduleAreSavedAndItsVehiclesReset(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(ROUTE, new String[]{"tick 60", "/trafficsim countVehicles"},
                planner(16), new String[]{"screen", "click 60 80", "click 11", "tick 2", "click 12", "screen", "click 0", "tick 3",
                        "/trafficsim countVehicles"}));

        assertTrue(out.contains("\"Loop Line\""), out);
        assertTrue(out.contains("There are currently 1 vehicles loaded in this dimension!"), out);
        assertTrue(out.contains("Do you want to remove all vehicles currently driving this route?"), out);
        assertTrue(out.substring(out.lastIndexOf("Clicked #0")).contains("There are currently 0 vehicles loaded in this dimension!"), out);
        String route = Files.readString(onlyJson(overworld(dir).resolve("task_routes")));
        assertTrue(route.contains("\"name\": \"Loop Line\""), route);
        assertTrue(route.replaceAll("\\s", "").contains("\"node_position\":{\"x\":30,\"y\":64,\"z\":40}"), route);
        assertTrue(route.contains("\"spawn_group_id\": \"testpack:test_group\""), route);
        assertTrue(route.contains("\"interval_length\": 10"), route);
        assertTrue(route.contains("\"vehicle_limit\": 3"), route);
    }

    /**
     * In the schedule of "Loop Line": the entry's end set to tick 12000, the entry copied by its
     * "C" icon, then the interval of the selected row (the original, below its copy) set to 20 s.
     */
    @Test
    void scheduleEntryKeepsItsSpanAndItsCopyIsEditedOnItsOwn(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        Game.run(dir, concat(ROUTE, planner(16),
                new String[]{"click 60 80", "click 11", "tick 2", "click 11", "tick", "click 60 30", "click 2", "click 2"},
                setField(0, "12000"),
                new String[]{"click 1", "click 3", "click 172 29"},
                setField(5, "20"),
                new String[]{"click 6", "tick", "click 10", "tick", "close", "tick"}));

        String route = Files.readString(onlyJson(overworld(dir).resolve("task_routes")));
        assertEquals(2, route.split("\"ticks\": 12000").length - 1, route);
        assertTrue(route.contains("\"interval_length\": 10") && route.contains("\"interval_length\": 20"), route);

        // after a restart the schedule still shows both entries ending at 12000
        String out = Game.run(dir, concat(planner(16), new String[]{"click 60 80", "click 11", "tick 2", "click 11", "tick", "screen"}));
        String schedule = out.substring(out.lastIndexOf("Screen CustomScreen \"Edit Task Route Schedule\""));
        assertEquals(2, schedule.split("\"To: 12000\"").length - 1, schedule);
    }

    @Test
    void stopRelocatedByItsCoordinatesAloneIsSaved(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // the first stop moved from (0,64,10) to (0,64,40), then Save & Exit with no other edit
        Game.run(dir, concat(ROUTE, planner(16), new String[]{"click 60 80", "click 11", "tick 2", "click 70 60", "click 9", "click 1"},
                setField(2, "40"), new String[]{"click 4", "tick", "click 10", "tick"}));

        String route = Files.readString(onlyJson(overworld(dir).resolve("task_routes")));
        assertTrue(route.replaceAll("\\s", "").contains("\"node_position\":{\"x\":0,\"y\":64,\"z\":40}"), route);
    }

    /**
     * A world program "Hello": Start -> send "Hi from the planner" -> wait 6000 ticks -> back to
     * the message; blocks from the palette, ports joined by clicks, texts typed into the blocks.
     */
    private static final String[] HELLO_PROGRAM = concat(planner(17), new String[]{
            "click 9", "tick", "type 0 Hello", "click 5", "tick",
            "click 4", "type 7 message", "click 50 72", "click 300 100",
            "click 7", "press ctrl+a", "type 7 wait", "click 50 72", "click 300 170", "click 4",
            "click 213 35", "click 293 79", "click 293 121", "click 292 149", "click 292 191", "click 293 79",
            "click 300 106", "type 7 Hi from the planner", "click 290 172", "press backspace", "press backspace", "type 7 6000",
            "click 1", "tick"});

    @Test
    void programIsWrittenRunReportedDebuggedAndStopped(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // the run icon at the right end of the program's row (the second), then "Run"
        String out = Game.run(dir, concat(HELLO_PROGRAM, new String[]{"type 7 Hello", "click 140 120", "click 0", "tick 3", "click 60 120", "screen"}));

        assertTrue(out.contains("Hi from the planner"), out);
        assertTrue(out.contains("#13 button CustomButton [x=20 y=193 w=30 h=15] \"Debug\"\n"), out);
        Path programFile = onlyJson(trafficsim(dir).resolve("programs"));
        String id = programFile.getFileName().toString().replace(".json", "");
        String program = Files.readString(programFile);
        assertTrue(program.contains("\"data\": [\"send_to_world\",\"false\",\"message\",\"Hi from the planner\"]"), program);
        assertTrue(program.contains("\"data\": [\"wait_ticks\",\"6000\"]"), program);
        assertTrue(program.contains("\"portAId\": \"3_1_2\""), program);
        Path running = overworld(dir).resolve("running_global_programs.json");
        assertTrue(Files.readString(running).contains("\"program_id\": \"" + id + "\""), Files.readString(running));

        // after a restart it still runs: its debugger, then "Stop"
        out = Game.run(dir, concat(planner(17), new String[]{"type 7 Hello", "click 60 120", "click 13", "tick 2", "screen", "close"},
                planner(17), new String[]{"type 7 Hello", "click 140 120", "screen", "click 0", "tick 2"}));
        assertTrue(out.contains("\"Stop Program\""), out);
        assertTrue(out.contains("Do you want to stop the program \"Hello\"?"), out);
        assertFalse(Files.readString(running).contains(id), Files.readString(running));
    }

    /** A message block's text "Hi", the cursor one to the left, then shift+right past the end of the selection. */
    @Test
    void shiftRightInABlockTextFieldStillDrawsTheEditor(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(planner(17), new String[]{
                "click 9", "tick", "type 0 Hello", "click 5", "tick",
                "click 4", "type 7 message", "click 50 72", "click 300 100", "click 4",
                "click 300 106", "type 7 Hi", "press left", "press shift+right", "screen"}));

        assertTrue(out.contains("(281, 101) \"Hi \""), out);
    }

    @Test
    void customImageIsDrawnAndAnimationGetsAMotionAndASound(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir,
                // the sign's image picker: a new custom image "Arrow", three pixels drawn
                "hold trafficsim:sign", "use", "tick", "click 0", "tick", "click 4", "tick", "type 0 Arrow", "click 4", "tick",
                "click 7", "click 233 18", "click 240 18", "click 246 18", "click 23", "tick",
                "click 0", "press ctrl+a", "press backspace", "type 0 Arrow", "screen",
                // the sign "Arrow", its canvas, the animation editor: a new animation "Wave"
                "click 100 40", "click 2", "screen", "click 1", "click 4", "tick", "click 5", "type 0 Wave", "click 4", "tick",
                "click 0", "press ctrl+a", "press backspace", "type 0 Wave", "click 200 66", "click 3", "tick",
                // a track; a move instruction at tick 0, eased, rising by 1
                "rightclick 250 200", "click 0", "rightclick 250 182", "click 0", "click 110 182", "click 5",
                "click 8", "press ctrl+a", "type 8 0, 1, 0",
                // a sound instruction at tick 40 with its start properties: silent, looping
                "click 222 166", "rightclick 300 182", "click 1", "click 235 182",
                "click 13", "press ctrl+a", "type 13 testpack:horn", "click 14", "click 4", "click 113 60", "click 5",
                "click 18", "tick");

        assertTrue(out.contains("\"Arrow (32 x 32)\""), out);
        assertTrue(out.contains("\"Sign: Arrow\""), out);
        String image = Files.readString(onlyJson(trafficsim(dir).resolve("custom_images")));
        assertTrue(image.contains("\"title\": \"Arrow\"") && image.contains("\"image_data\""), image);
        String animation = Files.readString(onlyJson(trafficsim(dir).resolve("animations")));
        assertTrue(animation.contains("\"title\": \"Wave\""), animation);
        assertTrue(animation.contains("{\"anim_motion\":1,\"duration_ticks\":20,\"start_tick\":0,\"tag\":\"\",\"type\":0"), animation);
        assertTrue(animation.replaceAll("\\s", "").contains("\"end_state\":{\"xoffset\":0.0,\"yoffset\":1.0"), animation);
        assertTrue(animation.contains("\"start_tick\":40,\"tag\":\"\",\"type\":2"), animation);
        assertTrue(animation.contains("\"sound_name\": \"testpack:horn\""), animation);
        assertTrue(animation.replaceAll("\\s", "").contains("\"start_state\":{\"volume\":0.0,\"pitch\":1.0,\"max_distance_full_volume\":2.0,\"max_distance\":32.0,\"looping\":true"), animation);
    }
}
