/*
 * Runs a scripted game session through Game.run for each road tool, then checks two things: lines
 * in the returned output and the road network the game wrote under
 * saves/world/trafficsim/dimensions/overworld. placeNodes builds the shared opening script that
 * places traffic nodes. savedNodes parses every saved node file, and savedSegments flattens their
 * "road segments" into sorted "x y z -> x y z" strings for exact set comparison. vertices pulls
 * the vertex counts from render lines so a test can compare a draw before and after an action.
 * Some tests run Game twice on the same temp directory to check what survives a restart, and
 * pack-based tests install "testpack" and reload content first.
 */
package com.synotor.trafficsim;

import static com.synotor.trafficsim.Game.concat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Building the road network through the start: console lines, then the blocks, the
 * screens and the simulation's saved nodes and segments.
 */
class RoadNetworkJobsTest {

    /**
     * The item held to place nodes; the placed blocks then show up in output under this same id.
     */
    private static final String NODE = "trafficsim:traffic_node";

    /** The saved road segments of the overworld, as "x y z -> x y z". */
    private static Set<String> savedSegments(Path dir) throws IOException {
        // A TreeSet makes the result independent of file walk order and collapses duplicates, so
        // assertEquals against Set.of compares content only.
        Set<String> segments = new TreeSet<>();
        for (JsonObject node : savedNodes(dir)) {
            for (JsonElement segment : node.getAsJsonArray("road segments")) {
                // The owning node's pos is the start and the segment's "second node pos" the end,
                // so a two-way road saved on both nodes yields two strings, e.g. "0 64 0 -> 8 64
                // 0" and "8 64 0 -> 0 64 0".
                segments.add(pos(node.getAsJsonObject("pos")) + " -> " + pos(segment.getAsJsonObject().getAsJsonObject("second node pos")));
            }
        }
        // Empty when nothing was saved, which is what the refused-connection tests compare against
        // Set.of().
        return segments;
    }

    /**
     * Every .json file anywhere below the nodes directory, parsed as one object each, in walk
     * order.
     */
    private static List<JsonObject> savedNodes(Path dir) throws IOException {
        Path nodes = dir.resolve("saves/world/trafficsim/dimensions/overworld/nodes");
        // A world that never saved a node has no directory; returning an empty list keeps
        // Files.walk from throwing.
        if (!Files.isDirectory(nodes)) {
            return List.of();
        }
        // Files.walk holds directory handles open, so the stream is closed by try-with-resources;
        // it also descends into subdirectories.
        try (Stream<Path> files = Files.walk(nodes)) {
            return files.filter(p -> p.toString().endsWith(".json")).map(p -> {
                try {
                    return JsonParser.parseString(Files.readString(p)).getAsJsonObject();
                } catch (IOException e) {
                    // The lambda cannot throw the checked IOException, so it is wrapped; it
                    // escapes collect and fails the test.
                    throw new java.io.UncheckedIOException(e);
                }
            }).collect(Collectors.toList());
        }
    }

    /**
     * Same "x y z" form as the script's use and blocks commands, so saved positions compare
     * directly with them.
     */
    private static String pos(JsonObject pos) {
        return pos.get("x").getAsInt() + " " + pos.get("y").getAsInt() + " " + pos.get("z").getAsInt();
    }

    /** The vertices each "render" line reported for the given renderer label, in order. */
    private static List<Integer> vertices(String out, String label) {
        // The label is quoted so its dots and colons match literally; [^:]* skips any suffix up to
        // the colon, e.g. " (abc)" in "block entity trafficsim:node (abc): 120 vertices". Each
        // match adds one count, in output order.
        Matcher m = Pattern.compile(Pattern.quote(label) + "[^:]*: (\\d+) vertices").matcher(out);
        List<Integer> counts = new java.util.ArrayList<>();
        while (m.find()) {
            counts.add(Integer.parseInt(m.group(1)));
        }
        return counts;
    }

    /**
     * Example: placeNodes("0 63 0", "4 63 0") gives hold, tick, use 0 63 0, tick, use 4 63 0,
     * tick; the nodes land one block above the clicked block, at y 64, as the assertions expect.
     */
    private static String[] placeNodes(String... positions) {
        List<String> lines = new java.util.ArrayList<>(List.of("hold " + NODE + " 16", "tick"));
        for (String position : positions) {
            lines.add("use " + position);
            lines.add("tick");
        }
        return lines.toArray(new String[0]);
    }

    @Test
    void placesNodesWithAutoConnectAndFlip(@TempDir Path dir) throws IOException {
        // The settings clicks turn on Auto Connect and Flip Node after the first two nodes are
        // placed, so only the nodes placed later are linked, giving 4->8 and 8->12 but no segment
        // from 0.
        String out = Game.run(dir, concat(placeNodes("0 63 0", "4 63 0"), new String[] {
                "key settings", "click 14", "click 9", "click 10", "screen", "close", "tick",
                "use 8 63 0", "tick", "use 12 63 0", "tick", "blocks 12",
                // the client's settings outlive the world: back to the defaults
                "key settings", "click 14", "click 9", "click 10", "close"}));
        // Using the ground while holding a node reports success on the client but failure on the
        // server.
        assertTrue(out.contains("use 0 63 0 up: MAIN_HAND: client SUCCESS, server FAIL"), out);
        assertTrue(out.contains("Auto Connect: true"), out);
        assertTrue(out.contains("Flip Node: true"), out);
        assertTrue(out.contains("0 64 0 trafficsim:traffic_node[rotation=8] block entity trafficsim:node | client: same block entity trafficsim:node"), out);
        assertTrue(out.contains("8 64 0 trafficsim:traffic_node[rotation=0] block entity trafficsim:node | client: same block entity trafficsim:node"), out);
        assertTrue(out.contains("12 64 0 trafficsim:traffic_node[rotation=0]"), out);
        assertEquals(Set.of("4 64 0 -> 8 64 0", "8 64 0 -> 12 64 0"), savedSegments(dir));
    }

    @Test
    void roadToolConnectsUndoesAndMultiConnects(@TempDir Path dir) throws IOException {
        // One render before and one after the first connection, so vertices yields exactly two
        // counts; the later sneak attack and the Multi Connect toggle produce the other two saved
        // segments.
        String out = Game.run(dir, concat(placeNodes("0 63 0", "4 63 0", "0 63 4", "4 63 4"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "tp 2 64 -6 0 30", "render",
                "use 0 64 0", "attack 0 64 0", "use 4 64 0", "use 0 64 4", "tick", "render",
                "use 0 64 0", "sneak on", "attack 0 64 0", "sneak off", "use 4 64 4",
                "key settings", "click 14", "click 11", "screen", "close",
                "use 0 64 0", "use 4 64 0", "tick"}));
        assertTrue(out.contains("attack 0 64 0: not broken"), out);
        assertTrue(out.contains("Use '/trafficsim reload' to update all changes to the simulation!"), out);
        assertTrue(out.contains("Multi Connect: true"), out);
        List<Integer> drawn = vertices(out, "block entity trafficsim:node");
        // The second count must be larger: the client's node block entity now also draws its new
        // segment.
        assertTrue(drawn.size() == 2 && drawn.get(1) > drawn.get(0), "the client's node draws its new segment: " + drawn);
        assertEquals(Set.of("4 64 0 -> 0 64 4", "4 64 4 -> 0 64 0", "4 64 4 -> 4 64 0"), savedSegments(dir));
    }

    @Test
    void roadPropertiesScreenSetsTheNextSegment(@TempDir Path dir) throws IOException {
        // The pack provides the road type "test_road" that the screen assigns and the saved
        // properties then carry.
        Game.installPack(dir, "testpack");
        // the game reads the packs once per process: a later start in the same JVM reloads them
        String out = Game.run(dir, concat(new String[] {"/trafficsim reloadcontent"}, placeNodes("0 63 0", "4 63 0"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "sneak on", "use", "sneak off", "screen",
                "type 0 ", "press backspace", "type 0 3", "type 1 ", "press backspace", "type 1 2", "click 5",
                "click 7", "click 100 55", "click 2", "click 9",
                "use 0 64 0", "use 4 64 0", "sneak on", "use", "sneak off", "screen", "close"}));
        assertTrue(out.contains("Screen CustomScreen \"Edit Road Segment Properties Screen\""), out);
        assertTrue(out.contains("screen now CustomScreen \"Edit Roadsegments\""), out);
        assertTrue(out.contains("value=\"3\""), out);
        // Only the first node of the built road holds its one segment, so filtering on exactly one
        // segment selects it; the typed "3" and "2" arrive as lane_width 3.0 and number_lanes 2.
        JsonObject properties = savedNodes(dir).stream().filter(n -> n.getAsJsonArray("road segments").size() == 1).findFirst().orElseThrow()
                .getAsJsonArray("road segments").get(0).getAsJsonObject().getAsJsonObject("properties");
        assertEquals(3.0, properties.get("lane_width").getAsDouble(), properties.toString());
        assertEquals(2, properties.get("number_lanes").getAsInt(), properties.toString());
        assertEquals(1, properties.get("algorithm_xz").getAsInt(), properties.toString());
        assertEquals("test_road", properties.get("road_type_id").getAsString(), properties.toString());
    }

    @Test
    void roadRemoverRemovesTheSegmentBetweenTwoNodes(@TempDir Path dir) throws IOException {
        // The remover is used on the ends in reverse order (4 then 0) and still deletes the 0->4
        // segment, leaving only 0->0 4.
        Game.run(dir, concat(placeNodes("0 63 0", "4 63 0", "0 63 4"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "use 0 64 0", "use 4 64 0", "use 0 64 0", "use 0 64 4",
                "scroll -1", "tick", "hold trafficsim:road_remover", "tick", "use 4 64 0", "use 0 64 0", "tick"}));
        assertEquals(Set.of("0 64 0 -> 0 64 4"), savedSegments(dir));
    }

    @Test
    void splitsRemovesAndBridgesNodes(@TempDir Path dir) throws IOException {
        // The reload comes before the sneak use on the segment at 4 63 0, which puts a node at 4
        // 64 0 and splits 0->8; save writes the nodes before they are read back.
        String out = Game.run(dir, concat(placeNodes("0 63 0", "8 63 0", "12 63 0"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "use 0 64 0", "use 8 64 0", "use 8 64 0", "use 12 64 0",
                "/trafficsim reload", "scroll 1", "tick", "sneak on", "use 4 63 0", "tick", "sneak off", "save"}));
        assertTrue(out.contains("The road segment was split."), out);
        assertEquals(Set.of("0 64 0 -> 4 64 0", "4 64 0 -> 8 64 0", "8 64 0 -> 12 64 0"), savedSegments(dir));

        // Second run on the same world: breaking node 12 drops 8->12, and sneak-breaking node 4
        // bridges its neighbours into 0->8, leaving two node blocks.
        out = Game.run(dir, "hold minecraft:stone", "tick", "attack 12 64 0", "tick", "sneak on", "attack 4 64 0", "tick", "sneak off", "blocks 12");
        assertTrue(out.contains("Created 1 new connection."), out);
        assertTrue(out.contains("2 block(s) within 12"), out);
        assertEquals(Set.of("0 64 0 -> 8 64 0"), savedSegments(dir));
    }

    @Test
    void bridgingATwoWayRoadMakesNoSegmentBackToTheSameNode(@TempDir Path dir) throws IOException {
        // The road runs both ways 0<->4<->8, so removing 4 bridges to 0->8 and 8->0 only; neither
        // end gets a segment back to itself.
        String out = Game.run(dir, concat(placeNodes("0 63 0", "4 63 0", "8 63 0"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "use 0 64 0", "use 4 64 0", "use 4 64 0", "use 0 64 0",
                "use 4 64 0", "use 8 64 0", "use 8 64 0", "use 4 64 0", "/trafficsim reload",
                "hold minecraft:stone", "tick", "sneak on", "attack 4 64 0", "tick", "sneak off", "save"}));
        assertTrue(out.contains("Created 2 new connections."), out);
        assertEquals(Set.of("0 64 0 -> 8 64 0", "8 64 0 -> 0 64 0"), savedSegments(dir));
    }

    @Test
    void yieldConnectorAddsAndRemovesARule(@TempDir Path dir) throws IOException {
        String out = Game.run(dir, concat(placeNodes("0 63 0", "4 63 0"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "use 0 64 0", "use 4 64 0",
                "scroll -1", "tick", "hold trafficsim:yield_connector", "tick", "sneak on", "use", "sneak off",
                "click 4", "screen", "close", "use 0 64 0", "use 4 64 0", "tick", "save"}));
        assertTrue(out.contains("Screen CustomScreen \"Yield Connector Screen\""), out);
        assertTrue(out.contains("\"§aStop\""), out);
        // The rule is stored on the first-clicked node, 0 64 0, and points at the second; click 4
        // chose the type saved as yield_type 2.
        JsonObject yield = savedNodes(dir).stream().filter(n -> pos(n.getAsJsonObject("pos")).equals("0 64 0")).findFirst().orElseThrow()
                .getAsJsonArray("yield_nodes").get(0).getAsJsonObject();
        assertEquals("4 64 0", pos(yield.getAsJsonObject("position")));
        assertEquals(2, yield.getAsJsonObject("yield_data").get("yield_type").getAsInt());

        // Using the connector again on the same pair removes the rule, so no node keeps any yield
        // entry.
        Game.run(dir, "hold trafficsim:yield_connector", "tick", "use 0 64 0", "use 4 64 0", "tick");
        assertEquals(0, savedNodes(dir).stream().mapToInt(n -> n.getAsJsonArray("yield_nodes").size()).sum());
    }

    @Test
    void roadBuilderBuildsThePatternAndUndoes(@TempDir Path dir) {
        // Stone and snow stacks sit in the hotbar for the builder; its screen picks the snow
        // block, and the typed "1" leads to "Undo (1 left)" after one build.
        String out = Game.run(dir, concat(placeNodes("0 63 0", "8 63 0"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "use 0 64 0", "use 8 64 0",
                "scroll -1", "tick", "hold minecraft:stone 64", "tick", "scroll -1", "tick", "hold minecraft:snow_block 64",
                "scroll -1", "tick", "hold trafficsim:road_builder", "tick", "sneak on", "use", "sneak off",
                "click 7", "click 2", "click 7", "click 3", "type 2 ", "press backspace", "type 2 1", "screen", "close",
                "use 0 64 0", "tick", "use 0 64 0", "tick", "blocks 10",
                "sneak on", "use", "sneak off", "screen", "click 8", "blocks 10"}));
        assertTrue(out.contains("screen now CustomScreen \"Inventory Screen\""), out);
        assertTrue(out.contains("\"minecraft:snow_block\""), out);
        assertTrue(out.contains("\"Undo (1 left)\""), out);
        assertTrue(out.contains("Successfully undid the last action!"), out);
        // With two blocks reports, this span runs from the first report's header to the second's,
        // so it holds only the listing taken right after the build.
        String built = out.substring(out.indexOf("block(s) within 10"), out.lastIndexOf("block(s) within 10"));
        assertTrue(built.contains("4 64 0 minecraft:"), built);
        assertTrue(built.contains("minecraft:snow_block | client: same"), built);
        String undone = out.substring(out.lastIndexOf("Successfully undid"));
        // After the undo only the two node blocks remain within 10 blocks.
        assertTrue(undone.contains("2 block(s) within 10"), undone);
    }

    @Test
    void undoTakesBackTheLastOfTwoBuilds(@TempDir Path dir) {
        String out = Game.run(dir, concat(placeNodes("0 63 0", "8 63 0", "16 63 0"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "use 0 64 0", "use 8 64 0", "use 8 64 0", "use 16 64 0",
                "scroll -1", "tick", "hold minecraft:snow_block 64", "scroll -1", "tick", "hold trafficsim:road_builder", "tick",
                "sneak on", "use", "sneak off", "click 7", "click 2", "click 0", "close",
                // two builds one after the other: along 0 -> 8, then along 8 -> 16
                "use 0 64 0", "tick", "use 0 64 0", "tick 20", "use 8 64 0", "tick", "use 8 64 0", "tick",
                "sneak on", "use", "sneak off", "click 8", "blocks 20"}));
        // The listing after undo still has the first build's block at -2 63 0 but not the second
        // build's at 18 63 0, so only the later build was taken back.
        String undone = out.substring(out.indexOf("Successfully undid the last action!"));
        assertTrue(undone.contains("-2 63 0 minecraft:snow_block"), undone);
        assertFalse(undone.contains("18 63 0 minecraft:snow_block"), undone);
    }

    @Test
    void roadPainterPaintsSavesAndRemoves(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // Paint is saved outside the node files, in this per-area file, which is deleted once no
        // paint remains.
        Path chunkFile = dir.resolve("saves/world/trafficsim/dimensions/overworld/extraneous/0_0/0.json");
        // The first render before painting gives 0 vertices, the second after the uses gives more;
        // "#ff0000" typed after ctrl+a replaces the field's whole value.
        String out = Game.run(dir, "/trafficsim reloadcontent", "scroll -1", "tick", "hold minecraft:stone", "tick", "scroll 1", "tick", "hold trafficsim:road_painter", "tick",
                "scroll -1", "tick", "render", "scroll 1",
                "sneak on", "use", "sneak off", "click 60 50", "click 60 50", "click 0",
                "type 3 ", "press ctrl+a", "type 3 #ff0000", "click 7", "click 1", "screen", "close",
                "use 0 63 2", "use 0 63 6", "use 0 63 8", "tick", "scroll -1", "tick", "render");
        assertTrue(out.contains("\"Name: Solid Line\""), out);
        assertTrue(out.contains("\"Grid: 4\""), out);
        List<Integer> drawn = vertices(out, "level stage minecraft:after_tripwire_blocks");
        assertTrue(drawn.size() == 2 && drawn.get(0) == 0 && drawn.get(1) > 0, "the client draws the paint: " + drawn);
        JsonObject paint = JsonParser.parseString(Files.readString(chunkFile)).getAsJsonObject().getAsJsonArray("road_paints").get(0).getAsJsonObject();
        assertEquals("solid_line", paint.get("identifier").getAsString());
        // The colour is saved as a signed int with full alpha, so 0xFFFF0000 (-65536) matches
        // getAsInt.
        assertEquals(0xFFFF0000, paint.get("color").getAsInt());
        assertEquals(2, paint.getAsJsonArray("positions").size());

        // after a restart the saved paint is read from disk and streamed to the client again
        out = Game.run(dir, "/trafficsim reloadcontent", "tick 40", "render", "hold trafficsim:road_painter", "tick", "sneak on", "use", "sneak off", "click 60 50", "click 60 50",
                "click 2", "screen", "close", "use 0 63 4", "tick", "scroll -1", "tick", "render");
        assertTrue(out.contains("Mode: Removing"), out);
        drawn = vertices(out, "level stage minecraft:after_tripwire_blocks");
        assertTrue(drawn.size() == 2 && drawn.get(0) > 0 && drawn.get(1) == 0, "the saved paint is drawn, then gone: " + drawn);
        assertFalse(Files.exists(chunkFile));
    }

    @Test
    void toolsAndTheSettingKeepModBlocks(@TempDir Path dir) {
        String out = Game.run(dir, concat(placeNodes("0 63 0", "4 63 0"), new String[] {
                "hold trafficsim:road_builder", "tick", "attack 0 64 0",
                "hold minecraft:stone", "tick", "key settings", "click 14", "click 12", "screen", "close", "tick", "attack 0 64 0",
                "key settings", "click 14", "click 12", "close", "tick", "attack 4 64 0", "blocks 5"}));
        assertTrue(out.contains("Block breaking: false"), out);
        // Splitting with limit -1 keeps trailing parts, so parts minus one counts occurrences: one
        // refusal with the road builder held, one with block breaking off.
        assertEquals(2, out.split("attack 0 64 0: not broken", -1).length - 1, out);
        assertTrue(out.contains("attack 4 64 0: broke"), out);
        // Setting restored, stone breaks node 4, leaving one block.
        assertTrue(out.contains("1 block(s) within 5"), out);
    }

    @Test
    void roadToolRefusesConnectionsOver75Blocks(@TempDir Path dir) throws IOException {
        // The second node is placed after teleporting 80 blocks away; connecting it to the first
        // measures 80.0 blocks, over the 75.0 limit, so nothing is saved.
        String out = Game.run(dir, concat(placeNodes("0 63 0"), new String[] {"tp 80 64 0", "use 80 63 0", "tick",
                "scroll -1", "tick", "hold trafficsim:road", "tick", "use 80 64 0", "tp 0 64 0", "use 0 64 0"}));
        assertTrue(out.contains("The connection cannot be longer than 75.0 blocks! Currently it is 80.0 blocks."), out);
        assertEquals(Set.of(), savedSegments(dir));
    }

    @Test
    void roadToolClickingTheFirstNodeAgainClearsTheSelection(@TempDir Path dir) throws IOException {
        // The second use on 0 64 0 clears the selection, so 4 64 0 only starts a new one and no
        // segment is made.
        Game.run(dir, concat(placeNodes("0 63 0", "4 63 0"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "use 0 64 0", "use 0 64 0", "use 4 64 0"}));
        assertEquals(Set.of(), savedSegments(dir));
    }

    @Test
    void splitNeedsTheReloadedRoadNetwork(@TempDir Path dir) throws IOException {
        // Same split as splitsRemovesAndBridgesNodes but without /trafficsim reload: the segment
        // stays whole.
        String out = Game.run(dir, concat(placeNodes("0 63 0", "8 63 0"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "use 0 64 0", "use 8 64 0",
                "scroll 1", "tick", "sneak on", "use 4 63 0", "tick", "sneak off"}));
        assertFalse(out.contains("The road segment was split."), out);
        assertEquals(Set.of("0 64 0 -> 8 64 0"), savedSegments(dir));
    }

    @Test
    void roadPainterNeedsADesignAndSpacedPoints(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // The first use comes before any design is picked; the two later uses on the same spot
        // have the second refused as too close.
        String out = Game.run(dir, "/trafficsim reloadcontent", "hold trafficsim:road_painter", "tick", "use 0 63 2",
                "sneak on", "use", "sneak off", "click 60 50", "click 60 50", "close", "use 0 63 2", "use 0 63 2");
        assertTrue(out.contains("Missing design. Shift + Right Click air to open the road painter."), out);
        assertTrue(out.contains("The points are 0.2m too close!"), out);
    }

    @Test
    void roadBuilderReplacesNoGroundUnlessAsked(@TempDir Path dir) {
        // First build without replacement: snow never shows in the first listing. Click 0 then
        // turns Replacing Blocks on, and the second build puts snow into the ground at 4 63 0.
        String out = Game.run(dir, concat(placeNodes("0 63 0", "8 63 0"), new String[] {
                "scroll -1", "tick", "hold trafficsim:road", "tick", "use 0 64 0", "use 8 64 0",
                "scroll -1", "tick", "hold minecraft:snow_block 64", "tick", "scroll -1", "tick", "hold trafficsim:road_builder", "tick",
                "sneak on", "use", "sneak off", "click 7", "click 2", "close", "use 0 64 0", "use 0 64 0", "tick", "blocks 10",
                "sneak on", "use", "sneak off", "click 0", "screen", "close", "use 0 64 0", "use 0 64 0", "tick", "blocks 10"}));
        String first = out.substring(out.indexOf("block(s) within 10"), out.lastIndexOf("block(s) within 10"));
        assertTrue(out.contains("2 block(s) within 10"), first);
        assertFalse(first.contains("minecraft:snow_block |"), first);
        assertTrue(out.contains("Replacing Blocks: true"), out);
        assertTrue(out.substring(out.lastIndexOf("block(s) within 10")).contains("4 63 0 minecraft:snow_block | client: same"), out);
    }
}
