package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketClickControllerSwitch;
import com.synotor.trafficsim.network.packets.PacketPlacePreview;
import com.synotor.trafficsim.network.packets.PacketRideVehicle;
import com.synotor.trafficsim.network.packets.PacketVehicleHitEntity;
import com.synotor.trafficsim.util.math.Transform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor, copy tool, inspector, program debugger, vehicle remover and toolbox through the
 * start: console lines, then the screens, the chat and the simulation's saved data.
 */
class ToolJobsTest {

    /** Lines placing one block of the given id on the ground at x 64 z (the second use places it). */
    private static List<String> place(String id, int x, int z) {
        String use = "use " + x + " 63 " + z;
        return List.of("hold trafficsim:" + id + " 4", "tick", use, "tick", use, "tick");
    }

    /** Two nodes (0 64 0, 8 64 0) and a road segment from the first to the second. */
    private static List<String> nodesAndRoad() {
        return List.of("hold trafficsim:traffic_node 16", "tick",
                "use 0 63 0", "tick", "use 0 63 0", "tick", "use 8 63 0", "tick", "use 8 63 0", "tick",
                "hold trafficsim:road", "tick", "use 0 64 0", "tick", "use 8 64 0", "tick 2");
    }

    /**
     * Runs a world-scope pack program from the district planner's Programs tab and starts its
     * debugger: the tab searched for the text, the first row's run icon, "Run", then that row and
     * "Debug".
     */
    private static List<String> runAndDebugFromPlanner(String search) {
        return List.of("hold trafficsim:district_planner", "tick", "use", "tick",
                "click 6", "click 17", "tick 2",
                "type 7 " + search, "click 140 86", "click 0", "tick 2",
                // the planner opens again with an empty search
                "type 7 " + search, "click 40 86", "tick", "click 13", "tick 3");
    }

    private static String run(Path dir, List<String> lines) {
        return Game.run(dir, lines.toArray(new String[0]));
    }

    private static List<String> lines(Object... parts) {
        List<String> lines = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof List<?> list) {
                for (Object line : list) lines.add((String) line);
            } else {
                lines.add((String) part);
            }
        }
        return lines;
    }

    /** The saved objects of one folder of the overworld's traffic data, by their "x y z" position. */
    private static Map<String, JsonObject> saved(Path dir, String folder, String positionKey) {
        Path root = dir.resolve("saves/world/trafficsim/dimensions/overworld").resolve(folder);
        Map<String, JsonObject> result = new HashMap<>();
        if (!Files.isDirectory(root)) return result;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json"))::iterator) {
                JsonObject object = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                result.put(pos(object.getAsJsonObject(positionKey)), object);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    private static String pos(JsonObject pos) {
        return pos.get("x").getAsInt() + " " + pos.get("y").getAsInt() + " " + pos.get("z").getAsInt();
    }

    private static List<String> positions(JsonElement array) {
        List<String> result = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) result.add(pos(e.getAsJsonObject()));
        return result;
    }

    /** The title of each screen the "screen" line printed, in order. */
    private static List<String> screens(String out) {
        List<String> titles = new ArrayList<>();
        Matcher m = Pattern.compile("^Screen CustomScreen \"([^\"]*)\"", Pattern.MULTILINE).matcher(out);
        while (m.find()) titles.add(m.group(1));
        return titles;
    }

    /** The value of the debugger's "Delay: n ticks" line in each screen print, in order. */
    private static List<Integer> delays(String out) {
        List<Integer> delays = new ArrayList<>();
        Matcher m = Pattern.compile("value=\"Block \\d+:\\nDelay: (\\d+) ticks").matcher(out);
        while (m.find()) delays.add(Integer.parseInt(m.group(1)));
        return delays;
    }

    // ----------------------------------------------------------------

    @Test
    void editorEditsANodeAndItsOutgoingSegment(@TempDir Path dir) {
        String out = run(dir, lines(nodesAndRoad(),
                "hold trafficsim:editor", "tick", "use 0 64 0", "tick",
                "type 0 Main St",
                "type 1", "press backspace", "press backspace", "press backspace", "type 1 42",
                // Offset: the X offset slider near its right end, then back
                "click 2", "click 150 30", "press escape",
                // Roadsegments, the segment's row, Edit, then number of lanes 1 -> 2, Save & Exit
                "click 4", "click 100 28", "click 2", "type 1", "press backspace", "type 1 2", "click 9",
                "click 1", "click 5", "tick 2",
                "use 0 64 0", "tick", "screen", "close", "save"));

        assertTrue(out.contains("Screen CustomScreen \"Edit Node\""), out);
        assertTrue(out.contains("value=\"Main St\""), out);
        assertTrue(out.contains("value=\"42.0\""), out);
        JsonObject node = saved(dir, "nodes", "pos").get("0 64 0");
        assertEquals("Main St", node.get("name").getAsString());
        assertEquals(42.0, node.get("speed limit kmh").getAsDouble());
        assertEquals(3.0, node.getAsJsonObject("offset").get("x offset").getAsDouble());
        JsonObject segment = node.getAsJsonArray("road segments").get(0).getAsJsonObject();
        assertEquals("8 64 0", pos(segment.getAsJsonObject("second node pos")));
        assertEquals(2, segment.getAsJsonObject("properties").get("number_lanes").getAsInt());
    }

    // ----------------------------------------------------------------

    @Test
    void editorInTheAirListsNearbyBlocksAndEditsTheChosenOne(@TempDir Path dir) {
        String out = run(dir, lines(place("detector", 2, 2), place("speaker", 2, 4),
                "hold trafficsim:editor", "tick", "use", "tick", "screen",
                // the speaker's row, then "Edit"
                "click 50 72", "click 0", "tick", "screen"));

        assertTrue(out.contains("\"Nearby Blocks To Edit\""), out);
        assertTrue(out.contains("\"Detector [x=2, y=64, z=2]\""), out);
        assertTrue(out.contains("\"Speaker [x=2, y=64, z=4]\""), out);
        assertEquals(List.of("Editor Selection", "Edit Speaker"), screens(out), out);
    }

    // ----------------------------------------------------------------

    @Test
    void editorWhileSneakingLinksAndUnlinksBlocks(@TempDir Path dir) {
        String out = run(dir, lines(place("traffic_light_control_box", 2, 2), place("traffic_light", 4, 2),
                place("detector", 6, 2), place("traffic_node", 8, 2),
                "hold trafficsim:editor", "tick", "sneak on",
                // control box and light; detector and a check position; node and light
                "use 2 64 2", "use 4 64 2", "use 6 64 2", "use 6 63 6", "use 8 64 2", "use 4 64 2", "tick 2",
                "sneak off", "use 2 64 2", "tick", "screen", "close", "save"));

        assertEquals(List.of("Edit Traffic Light Controller Screen"), screens(out), out);
        assertEquals(List.of("4 64 2"), positions(saved(dir, "tl_controllers", "position").get("2 64 2").get("controllables")));
        assertEquals(List.of("6 63 6"), positions(saved(dir, "detectors", "position").get("6 64 2").get("check positions")));
        assertEquals(List.of("4 64 2"), positions(saved(dir, "nodes", "pos").get("8 64 2").get("traffic lights")));

        // clicking the same pairs again unlinks them
        String again = run(dir, List.of("hold trafficsim:editor", "tick", "sneak on",
                "use 4 64 2", "use 2 64 2", "use 6 63 6", "use 6 64 2", "use 4 64 2", "use 8 64 2", "tick 2", "save"));

        assertEquals(List.of(), positions(saved(dir, "tl_controllers", "position").get("2 64 2").get("controllables")), again);
        assertEquals(List.of(), positions(saved(dir, "detectors", "position").get("6 64 2").get("check positions")));
        assertEquals(List.of(), positions(saved(dir, "nodes", "pos").get("8 64 2").get("traffic lights")));
    }

    // ----------------------------------------------------------------

    @Test
    void copyToolCopiesADetectorPlacesACopyAndReplacesAnother(@TempDir Path dir) {
        String out = run(dir, lines(place("detector", 2, 2), place("detector", 4, 2),
                // detectors in hotbar slot 0 for the copy; the editor turns zone detection on at 2 64 2
                "hold trafficsim:detector 4", "scroll -1", "hold trafficsim:editor", "tick",
                "use 2 64 2", "tick", "click 3", "click 4", "tick",
                "scroll -1", "hold trafficsim:copy_tool", "tick",
                "attack 2 64 2", "tick", "use 0 63 -3", "tick", "use 4 64 2", "tick", "blocks 5", "save"));

        assertTrue(out.contains("0 64 -3 trafficsim:detector"), out);
        Map<String, JsonObject> detectors = saved(dir, "detectors", "position");
        assertTrue(detectors.get("2 64 2").get("zone detection").getAsBoolean(), out);
        assertTrue(detectors.get("0 64 -3").get("zone detection").getAsBoolean(), out);
        assertTrue(detectors.get("4 64 2").get("zone detection").getAsBoolean(), out);
    }

    @Test
    void copyToolTellsWhatItCannotDo(@TempDir Path dir) {
        String out = run(dir, lines(place("traffic_light_control_box", 2, 2), place("detector", 4, 2),
                // the editor gives the detector its simulation data, which is what gets copied
                "hold trafficsim:editor", "tick", "use 4 64 2", "tick", "close",
                "hold trafficsim:copy_tool", "tick", "use 0 63 -3", "tick",
                "attack 2 64 2", "tick", "attack 4 64 2", "tick", "use 0 63 -3", "tick", "use 0 63 -3", "tick", "blocks 5"));

        assertTrue(out.contains("You must first copy a block!"), out);
        assertTrue(out.contains("You cannot copy this block!"), out);
        // in survival a copy is placed only from a matching block in the inventory
        assertTrue(out.contains("You don't have the required block in your inventory!"), out);
        assertFalse(out.contains("0 64 -3 trafficsim:detector"), out);
    }

    @Test
    void copyToolReplacesOnlyABlockOfTheCopiedKind(@TempDir Path dir) {
        // the copy of the detector at 2 64 2 sent as a replace of the ground at 6 63 6, in reach
        String out = Game.run(dir, lines(place("detector", 2, 2), "hold trafficsim:editor", "tick", "use 2 64 2", "tick", "close",
                "hold trafficsim:copy_tool", "tick", "attack 2 64 2", "tick", "replace ground", "tick", "save"),
                Map.of("replace ground", () -> TSNetwork.sendToServer(new PacketPlacePreview("trafficsim:detector",
                        new BlockPos(6, 63, 6), 0, new Transform(0, 0, 0, 0, 0, 0), false, null, true))));

        assertTrue(saved(dir, "detectors", "position").containsKey("2 64 2"), out);
        assertFalse(saved(dir, "detectors", "position").containsKey("6 63 6"), out);
    }

    // ----------------------------------------------------------------

    /** A detector at 2 64 2 running the pack program testpack:wait_chain, chosen in its edit screen. */
    private static List<String> detectorRunningWaitChain() {
        return lines(place("detector", 2, 2), "hold trafficsim:editor", "tick", "use 2 64 2", "tick",
                // the program source toggle, "Select Program", the first "Wait Chain" row found, Return, Done
                "click 1", "click 2", "type 1 Wait Chain", "click 100 60", "click 2", "click 4", "tick 10");
    }

    @Test
    void inspectorOnADetectorShowsLiveDataUntilStopped(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = run(dir, lines(detectorRunningWaitChain(),
                "hold trafficsim:inspector", "tick", "use 2 64 2", "tick 2", "screen", "close",
                "sneak on", "use", "tick", "screen", "close", "sneak off",
                // into the air with nothing hit: stop inspecting
                "use", "tick 2", "sneak on", "use", "tick", "screen"));

        assertEquals(List.of("Inspector screen", "Inspector screen"), screens(out), out);
        // the running program arrives with the inspection data, which enables the debugger button
        assertTrue(out.contains("\"Open Program Debugger\"\n"), out);
        assertTrue(out.substring(out.lastIndexOf("Sneaking")).contains("No screen open"), out);
    }

    @Test
    void inspectorOnABlockWithoutInspectionSaysSo(@TempDir Path dir) {
        String out = run(dir, lines(place("speaker", 2, 2), "hold trafficsim:inspector", "tick", "use 2 64 2", "tick", "screen"));

        assertTrue(out.contains("You cannot inspect this block!"), out);
        assertTrue(out.contains("No screen open"), out);
    }

    /** Three nodes joined in a loop, reloaded, and a /ts vehicle spawned at 8.5 64 0.5; the player then stands 6 blocks south of it, looking at it. */
    private static List<String> vehicleOnALoop() {
        return lines("hold trafficsim:traffic_node 16", "tick",
                "use 0 63 0", "tick", "use 0 63 0", "tick", "use 16 63 0", "tick", "use 16 63 0", "tick",
                "use 8 63 14", "tick", "use 8 63 14", "tick",
                "hold trafficsim:road", "tick", "use 0 64 0", "tick", "use 16 64 0", "tick", "use 16 64 0", "tick",
                "use 8 64 14", "tick", "use 8 64 14", "tick", "use 0 64 0", "tick 2",
                "/trafficsim reload", "tick", "tp 8.5 64 0.5", "/ts prog", "tick 21", "tp 8.5 64 6.5 180 10", "entities");
    }

    @Test
    void inspectorOnAVehicleStartsItsInspection(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = run(dir, lines(vehicleOnALoop(),
                "hold trafficsim:inspector", "tick", "use", "tick 2", "sneak on", "use", "tick", "screen"));

        assertTrue(out.contains("trafficsim:entity_vehicle 8.50 64.00 0.50"), out);
        assertEquals(List.of("Inspector screen"), screens(out), out);
    }

    @Test
    void vehicleIsBoardedLeftAndHitOnlyFromNearby(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // the player 40 blocks from the vehicle: boarding it, leaving it (not riding) and hitting with it
        int[] player = new int[1];
        Vector3d[] pushed = new Vector3d[1];
        String out = Game.run(dir, lines(vehicleOnALoop(), "tp 8.5 64 40.5", "board", "tick", "entities",
                "leave", "tick", "entities", "hit", "tick", "pushed"), Map.of(
                "board", () -> TSNetwork.sendToServer(new PacketRideVehicle(vehicleId())),
                "leave", () -> TSNetwork.sendToServer(new PacketRideVehicle(vehicleId(), new Vector3d(8.5, 64, 3.5))),
                "hit", () -> {
                    player[0] = ClientHelper.getPlayer().getId();
                    TSNetwork.sendToServer(new PacketVehicleHitEntity(player[0], new Vector3d(0, 0, 1), 1));
                },
                "pushed", () -> pushed[0] = WrapperWorld.get(ServerLifecycleHooks.getCurrentServer().m_129783_())
                        .getEntityById(player[0]).getDeltaMovement()));

        assertTrue(out.contains("trafficsim:entity_vehicle 8.50 64.00 0.50"), out);
        assertFalse(out.contains(" riding "), out);
        assertFalse(out.contains("minecraft:player 8.50 64.00 3.50"), out);
        assertEquals(0, pushed[0].z, out);

        // riding it, leaving it at a place 50 blocks away
        Game.installPack(dir.resolve("boarded"), "testpack");
        String far = Game.run(dir.resolve("boarded"), lines(List.of(SimulationJobsTest.BOARDED), "leave far", "tick", "entities"),
                Map.of("leave far", () -> TSNetwork.sendToServer(new PacketRideVehicle(vehicleId(), new Vector3d(0.5, 64, 60.5)))));

        assertTrue(far.substring(far.lastIndexOf(" entities\n")).contains(" riding "), far);
    }

    /** The id of the vehicle the client has within 100 blocks of the player. */
    private static int vehicleId() {
        return ClientData.getVehicleEntitiesNearby(ClientHelper.getPlayer(), 100).iterator().next().getId();
    }

    @Test
    void controllerSwitchIsNotPressedFromFarAway(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // the controller of DeviceJobsTest: switch_a's second press (state "on") runs the pack's message program
        String out = Game.run(dir, List.of("hold trafficsim:controller", "tick", "use 0 63 2", "tick",
                "hold trafficsim:editor", "use 0 64 2", "click 3", "click 60 65", "click 2",
                "click 2", "click 0", "click 2", "type 0 off", "click 4", "click 2", "type 0 on", "click 4",
                "click 4", "type 1 Switch Message", "click 60 65", "click 2", "close", "close", "tick",
                "hold minecraft:air", "tp 0.5 64 40.5", "press switch", "tick 3", "press switch", "tick 3"),
                Map.of("press switch", () -> TSNetwork.sendToServer(new PacketClickControllerSwitch(new BlockPos(0, 64, 2), "switch_a"))));

        assertTrue(out.contains("Teleported Dev to 0.500000, 64.000000, 40.500000"), out);
        assertFalse(out.contains("Switch is on"), out);
    }

    // ----------------------------------------------------------------

    @Test
    void programDebuggerFromThePlannerPausesStepsRestartsAndStops(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = run(dir, lines(runAndDebugFromPlanner("Wait Chain"), "screen",
                "click 1", "tick 3", "screen", "click 4", "tick 3", "screen", "click 3", "tick 3", "screen",
                "click 17", "tick 2", "screen", "click 3", "tick 2", "screen", "click 18", "tick 2", "screen"));

        assertTrue(out.contains("value=\"Wait Chain\""), out);
        List<Integer> delays = delays(out);
        assertEquals(7, delays.size(), out);
        int paused = delays.get(1);
        // paused: one tick, then one step, each runs the program once
        assertEquals(List.of(paused - 1, paused - 2), delays.subList(2, 4), out);
        // restarted: paused at the start, then one step runs the first wait (100000 ticks)
        assertEquals(List.of(0, 100000, 100000), delays.subList(4, 7), out);
        assertTrue(out.contains("\"\u23f5\" inactive"), out);
    }

    @Test
    void programDebuggerStepsIntoARunProgramBlock(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // testpack:wait_chain_runner runs testpack:wait_chain in a Run Program block
        String out = run(dir, lines(runAndDebugFromPlanner("Runner"),
                // pause, restart (paused at the Run Program block), step into, then one step back out
                "click 1", "tick 2", "click 17", "tick 2", "screen", "click 2", "tick 2", "screen", "click 3", "tick 2", "screen"));

        List<String> titles = new ArrayList<>();
        Matcher m = Pattern.compile("#16 text field CustomTextField \\[[^]]*\\] value=\"([^\"]*)\"").matcher(out);
        while (m.find()) titles.add(m.group(1));
        assertEquals(List.of("Wait Chain Runner", "Wait Chain", "Wait Chain Runner"), titles, out);
        assertTrue(out.contains("0) Program Interpreter (testpack:wait_chain)"), out);
    }

    @Test
    void programDebuggerOpensFromTheInspectorScreen(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = run(dir, lines(detectorRunningWaitChain(),
                "hold trafficsim:inspector", "tick", "use 2 64 2", "tick 2",
                // "Open Program Debugger", then the running interpreter
                "click 0", "screen", "click 0", "tick 2", "screen"));

        assertTrue(out.contains("\"Program:"), out);
        assertTrue(out.contains("value=\"Wait Chain\""), out);
        assertTrue(out.contains("\"Restart Program\""), out);
        assertFalse(delays(out).isEmpty(), out);
    }

    // ----------------------------------------------------------------

    @Test
    void vehicleRemoverDestroysTheVehicle(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = run(dir, lines(vehicleOnALoop(),
                "hold trafficsim:vehicle_remover", "tick", "use", "tick 2", "entities", "/trafficsim countVehicles"));

        assertTrue(out.contains("trafficsim:entity_vehicle 8.50 64.00 0.50"), out);
        String after = out.substring(out.indexOf("Holding 1 trafficsim:vehicle_remover"));
        assertTrue(after.contains("1 entity\n"), out);
        assertFalse(after.contains("trafficsim:entity_vehicle"), out);
        assertTrue(out.contains("There are currently 0 vehicles loaded in this dimension!"), out);
    }

    // ----------------------------------------------------------------

    @Test
    void toolboxKeepsItemsMovedIntoIt(@TempDir Path dir) {
        String out = run(dir, lines(place("detector", 2, 2),
                "hold trafficsim:editor", "scroll -1", "hold trafficsim:toolbox", "tick", "use", "tick", "screen",
                // the editor (player slot 0, widget #18) into toolbox slot 5
                "click 18", "click 5", "tick", "close", "scroll 1", "tick", "use 2 64 2", "tick", "screen"));

        assertTrue(out.contains("\"Toolbox\""), out);
        assertTrue(out.contains("#17 button CustomButton"), out);
        assertTrue(out.contains("use 2 64 2 up: MAIN_HAND: client PASS, server PASS"), out);
        assertEquals(List.of("Inventory Screen"), screens(out), out);

        // the next start (hotbar slot 0 selected, as saved): still in the toolbox, and back into the hand
        String next = run(dir, List.of("scroll -1", "tick", "use", "tick", "click 5", "click 18", "tick", "close", "scroll 1", "tick",
                "use 2 64 2", "tick", "screen"));

        assertEquals(List.of("Edit Detector"), screens(next), next);
    }
}
