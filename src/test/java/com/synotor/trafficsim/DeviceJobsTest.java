/*
 * Places traffic-control devices with their items and drives the editor screens and the wrench
 * through console commands given to Game.run. It then checks the console text, the JSON files
 * saved under the world's trafficsim folder and the gzipped NBT of level.dat and blocks.dat.
 * Shared command arrays build a typed light, a box linked to it with a cycle, and a programmed
 * box. Game.concat joins them with a test's own commands in order, so the box steps need the
 * device at (0,64,0) to exist first. writePoleWorld writes a world file before the game starts,
 * and small helpers find the dimension folder, read a folder's single JSON, unpack gzip files and
 * count substrings.
 */
package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synotor.cmf.client.audio.SoundManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

/**
 * The traffic-control devices, placed with their items, configured with the editor
 * and its screens, linked with the editor while sneaking. Every test starts the game with the
 * shared test pack and works through console lines.
 */
class DeviceJobsTest {

    /** A traffic light at (0,64,0) typed as the pack's two-bulb light through the editor. */
    private static final String[] TYPED_LIGHT = {
            "hold trafficsim:traffic_light", "tick", "use 0 63 0", "tick",
            "hold trafficsim:editor", "use 0 64 0", "click 100 45", "click 1", "close",
    };

    /**
     * A control box at (2,64,0) linked to the device at (0,64,0), and on its screen a new cycle
     * "Main".
     */
    private static final String[] BOX_WITH_CYCLE = {
            "hold trafficsim:traffic_light_control_box", "tick", "use 2 63 0", "tick",
            "hold trafficsim:editor", "sneak on", "use 2 64 0", "use 0 64 0", "sneak off",
            "use 2 64 0", "click 0", "click 6", "tick 2", "type 0 Main", "click 4", "tick 2",
    };

    /**
     * The box with its cycle "Main", given one phase that sets the device's state at the given
     * click of the phase screen; "Edit Program" generates the program, and closing sends it all
     * to the server.
     */
    private static String[] programmedBox(String stateClick) {
        // Only stateClick differs between callers: the calling tests pass click 354 45 to light
        // the green bulb and click 354 33 to set a speaker playing. It sits between the phase
        // setup and the clicks that generate the program and close.
        return Game.concat(BOX_WITH_CYCLE, new String[]{"click 50 65", "click 4", "tick",
                "click 2", "click 0", "click 7", "click 9", "click 384 14", "click 10",
                stateClick, "click 12", "click 1", "close"});
    }

    @Test
    void trafficLightIsPlacedConfiguredAndBroken(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // type, controllable id, the upper bulb's canvas (green instead of its default red),
        // offset and texture, all on the editor's screen
        String out = Game.run(dir, "hold trafficsim:traffic_light", "tick", "use 0 63 0", "tick", "blocks 2",
                "hold trafficsim:editor", "use 0 64 0", "screen", "click 100 45", "click 1",
                "type 5 _north", "click 160 60", "click 2", "click 50 45", "click 2", "click 0",
                "click 3", "click 150 30", "close", "click 4", "click 60 48", "click 2", "close", "tick 2");

        // The block dump taken right after placement shows the light unlit; nothing controls it in
        // this test.
        assertTrue(out.contains("0 64 0 trafficsim:traffic_light[facing=north,lit=false,rotation=8] block entity trafficsim:traffic_light"), out);
        assertTrue(out.contains("\"Name: Two Bulb Light\""), out);
        // The saved path is built from the light's position (0,64,0), so this file exists only for
        // that light.
        Path saved = dimension(dir).resolve("traffic_lights/0_0/64.json");
        String light = Files.readString(saved);
        // The controllable id is the light's position joined with the suffix typed into field 5.
        assertTrue(light.contains("\"controllable_id\": \"0,64,0_north\""), light);
        assertTrue(light.contains("\"identifier\": \"tl_two\""), light);
        assertTrue(light.contains("\"x offset\": 3.0"), light);
        assertTrue(light.contains("\"location\": \"tl_yellow\""), light);
        // the upper bulb was changed from its default red to green; the lower keeps its default green
        assertEquals(2, count(light, "\"identifier\": \"green\""), light);

        // A second run on the same folder loads the saved world, and breaking the light with the
        // wrench must also delete its JSON file.
        out = Game.run(dir, "hold trafficsim:wrench", "attack 0 64 0", "tick", "blocks 2");
        assertTrue(out.contains("attack 0 64 0: broke Block{trafficsim:traffic_light}"), out);
        assertTrue(out.contains("Removed 1/1 data objects from disk."), out);
        assertFalse(Files.exists(saved));
    }

    @Test
    void controlBoxProgramLightsTheLinkedLight(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // TYPED_LIGHT comes first so that the box's sneaked linking finds a typed light at
        // (0,64,0).
        String out = Game.run(dir, Game.concat(TYPED_LIGHT,
                // the phase lights the light's lower (green) bulb
                programmedBox("click 354 45"), new String[]{"tick 5", "blocks 3"}));

        assertTrue(out.contains("screen now CustomScreen \"Edit Program\""), out);
        // No detector is placed here, so lit=true after tick 5 comes from the box's program alone.
        assertTrue(out.contains("0 64 0 trafficsim:traffic_light[facing=north,lit=true,rotation=8]"), out);
        // The box and the cycle are saved in different places: the box under the dimension, the
        // cycle under the world's cycle folder, joined by the C_-prefixed cycle id.
        String box = onlyJson(dimension(dir).resolve("tl_controllers"));
        assertTrue(box.contains("\"data\": [\"phase_id\",\"p_0\""), box);
        String cycle = onlyJson(dir.resolve("saves/world/trafficsim/traffic_light_cycles"));
        assertTrue(box.contains("\"cycle_id\": \"C_"), box);
        assertTrue(cycle.contains("\"title\": \"Main\""), cycle);
        assertTrue(cycle.contains("\"controllable_id\": \"0,64,0\""), cycle);
        assertTrue(cycle.contains("\"sequence\": [20]"), cycle);
    }

    @Test
    void cycleIsCopiedDocumentedAndRemoved(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // Screen dumps are taken after the copy and after the removal, so the Main2 entry in the
        // output shows the copy existed before onlyJson finds a single cycle left.
        String out = Game.run(dir, Game.concat(TYPED_LIGHT, BOX_WITH_CYCLE, new String[]{
                // copy "Main" as "Main2", then remove the copy again
                "click 50 65", "click 7", "tick 3", "type 0 2", "click 4", "tick 3", "screen",
                "click 50 95", "click 5", "click 0", "tick 3", "screen",
                // select "Main", edit it and add a "Description" category to its documentation
                "click 50 65", "click 4", "tick", "click 2", "click 0", "click 1", "click 2",
                "click 60 58", "click 2", "click 0", "close", "tick"}));

        assertTrue(out.contains("(20, 92) \"Main2\""), out);
        // only "Main" is left, now with its documentation
        String cycle = onlyJson(dir.resolve("saves/world/trafficsim/traffic_light_cycles"));
        assertTrue(cycle.contains("\"title\": \"Main\""), cycle);
        assertTrue(cycle.contains("\"title\": \"Description\""), cycle);
    }

    @Test
    void editingAnUnlinkedControlBoxOpensNoScreen(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // Without the sneaked linking step the box controls no device, so the editor opens nothing
        // and no controller folder is created.
        String out = Game.run(dir, "hold trafficsim:traffic_light_control_box", "tick", "use 2 63 0", "tick",
                "hold trafficsim:editor", "use 2 64 0", "tick", "screen");

        assertTrue(out.contains("No screen open"), out);
        assertFalse(Files.exists(dimension(dir).resolve("tl_controllers")));
    }

    @Test
    void detectorGivesPower15AndPowersTheBoxNextToIt(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // The box goes to (2,64,2) first, then detectorNextTo(0) places the detector at (1,64,2),
        // right beside the box it has to power.
        String out = Game.run(dir, Game.concat(
                new String[]{"hold trafficsim:traffic_light_control_box", "tick", "use 2 63 2", "tick"},
                detectorNextTo(0),
                new String[]{"tick 8", "blocks 3"}));

        assertTrue(out.contains("screen now CustomScreen \"Edit Detector\""), out);
        // Power 15 is the full redstone level; it comes from the empty custom program, which ends
        // in SUCCESS.
        assertTrue(out.contains("1 64 2 trafficsim:detector[power=15]"), out);
        assertTrue(out.contains("2 64 2 trafficsim:traffic_light_control_box[facing=south,powered=true]"), out);
        String detector = onlyJson(dimension(dir).resolve("detectors"));
        assertTrue(detector.contains("\"id\": \"custom_detector\""), detector);
        // The exact pretty-printed JSON layout, newline and indent included, is matched, so a
        // change in how the file is formatted breaks this check.
        assertTrue(detector.contains("\"check positions\": [{\n      \"x\": 1,\n      \"y\": 63,\n      \"z\": 5"), detector);
    }

    @Test
    void detectorWithoutCheckPositionsGivesNoPower(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // The same program clicks as detectorNextTo but with no sneaked linking to a check
        // position, so the program has nothing to check and gives power 0.
        String out = Game.run(dir, "hold trafficsim:detector", "tick", "use 1 63 2", "tick",
                "hold trafficsim:editor", "use 1 64 2", "click 2", "click 1", "click 4", "tick 8", "blocks 3");

        assertTrue(out.contains("1 64 2 trafficsim:detector[power=0]"), out);
    }

    @Test
    void crossingGateTypeIsPickedAndRedstoneOpensIt(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // The gate is typed and dumped unpowered first; the detector added after it at (1,64,2)
        // then powers it, so both states appear in the output in that order.
        String out = Game.run(dir, Game.concat(
                new String[]{"hold trafficsim:crossing_gate", "tick", "use 0 63 2", "tick",
                        "hold trafficsim:editor", "use 0 64 2", "click 3", "click 60 65", "click 2", "screen", "close",
                        "tick 3", "blocks 3"},
                detectorNextTo(0),
                new String[]{"tick 10", "blocks 3", "render"}));

        assertTrue(out.contains("\"Crossing Gate Type (✓)\""), out);
        assertTrue(out.contains("0 64 2 trafficsim:crossing_gate[powered=false,rotation=8]"), out);
        assertTrue(out.contains("0 64 2 trafficsim:crossing_gate[powered=true,rotation=8]"), out);
        // render prints a vertex count for each block entity renderer; a count above zero shows
        // the chosen gate model was drawn.
        Matcher gate = Pattern.compile("block entity trafficsim:crossing_gate \\(\\w+\\): (\\d+) vertices").matcher(out);
        assertTrue(gate.find() && Integer.parseInt(gate.group(1)) > 0, out);
    }

    @Test
    void poweredSpeakerPlaysItsPackSound(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, Game.concat(
                new String[]{"hold trafficsim:speaker", "tick", "use 0 63 2", "tick",
                        "hold trafficsim:editor", "use 0 64 2", "click 4", "click 60 65", "click 2", "screen", "close", "tick"},
                detectorNextTo(0),
                new String[]{"tick 10", "blocks 3"}));

        assertTrue(out.contains("value=\"testpack:beep.ogg\""), out);
        assertTrue(out.contains("0 64 2 trafficsim:speaker[powered=true,rotation=8]"), out);
        // SoundManager is queried in the same process after the run. The source name is built from
        // the speaker's position, and a sound playing under "sound" shows the redstone switched it
        // on.
        assertNotNull(SoundManager.getOrCreateMultiSoundSource("speaker_0_64_2").getPlayingSound("sound"));
    }

    @Test
    void speakerPlaysWhileItsControllerPhaseSaysPlaying(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // no redstone: a box at (2,64,0) whose only phase sets the speaker at (0,64,0) playing
        String out = Game.run(dir, Game.concat(new String[]{"hold trafficsim:speaker", "tick", "use 0 63 0", "tick",
                "hold trafficsim:editor", "use 0 64 0", "click 4", "click 60 65", "click 2", "close"},
                // the phase sets the speaker playing
                programmedBox("click 354 33"), new String[]{"tick 10", "blocks 3"}));

        // powered=false shows the sound comes from the controller's phase and not from redstone.
        assertTrue(out.contains("0 64 0 trafficsim:speaker[powered=false,rotation=8]"), out);
        String box = onlyJson(dimension(dir).resolve("tl_controllers"));
        assertTrue(box.contains("\"playing\": true"), box);
        assertNotNull(SoundManager.getOrCreateMultiSoundSource("speaker_0_64_0").getPlayingSound("sound"));
    }

    @Test
    void displayProgramSetsTheTextOfItsCanvas(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, "hold trafficsim:display", "tick", "use 0 63 2", "tick",
                "hold trafficsim:editor", "use 0 64 2",
                // type, then a text element on the display's canvas, then the pack's program
                "click 3", "click 60 65", "click 2",
                "click 0", "click 0", "click 8", "click 10", "click 277 152", "click 0",
                "click 2", "type 1 Display Hello", "click 60 65", "click 2", "screen", "close", "tick 5", "render",
                "use 0 64 2", "click 0", "click 0", "screen");

        // Screen dumps mark a chosen value with a check mark, which these assertions use to
        // confirm the choice was taken.
        assertTrue(out.contains("\"Program (✓)\""), out);
        assertTrue(out.contains("\"Display Type (✓)\""), out);
        // the client's copy got the program's text, and so does the canvas the editor opens
        assertTrue(out.contains("block entity text \"Hello\""), out);
        // The last "Hello" has to come after the last "Edit Canvas" title, so the canvas opened at
        // the end shows the program's text and not only the earlier block entity dump.
        assertTrue(out.contains("screen now CustomScreen \"Edit Canvas\"") && out.lastIndexOf("\"Hello\"") > out.lastIndexOf("Edit Canvas"), out);
    }

    @Test
    void controllerSwitchClickMovesToTheNextStateAndRunsItsProgram(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // Before the two clicks the player is moved and holds nothing, so both uses hit the
        // controller's north face with an empty hand.
        String out = Game.run(dir, "hold trafficsim:controller", "tick", "use 0 63 2", "tick",
                "hold trafficsim:editor", "use 0 64 2", "click 3", "click 60 65", "click 2",
                // switch_a gets the states "off" and "on"; "on" runs the pack's message program
                "click 2", "click 0", "click 2", "type 0 off", "click 4", "click 2", "type 0 on", "click 4",
                "click 4", "type 1 Switch Message", "click 60 65", "click 2", "screen", "close", "close", "tick",
                "hold minecraft:air", "tp 0.5 64 0.5 0 29.25",
                "use 0 64 2 north", "tick 3", "use 0 64 2 north", "tick 3");

        assertTrue(out.contains("\"Program (✓)\""), out);
        // Exactly one message, printed only after the second use, so the first use did not bring
        // the switch to its on state.
        assertEquals(1, count(out, "Switch is on"), out);
        assertTrue(out.indexOf("Switch is on") > out.lastIndexOf("use 0 64 2 north"), out);
    }

    @Test
    void signIsDesignedPlacedAdjustedAndDroppedWithItsDesign(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // The sign item is designed in hand through a use with no target, and the design is
        // checked in the saved inventory of level.dat before the sign is ever placed.
        String designed = Game.run(dir, "hold trafficsim:sign", "use", "click 0", "click 50 140", "click 2",
                "click 1", "click 8", "click 10", "click 250 120", "click 0", "screen", "close", "tick");
        assertTrue(designed.contains("\"Sign: Stop Sign\""), designed);
        String inventory = gunzip(dir.resolve("saves/world/level.dat"));
        assertTrue(inventory.contains("trafficsim:sign") && inventory.contains("New text!") && inventory.contains("stop_sign"), inventory);

        // The second run places the sign still held from the first run, so the placed block has to
        // carry that design.
        String out = Game.run(dir, "tick", "use 0 63 2", "tick 2", "blocks 3", "render",
                "hold trafficsim:editor", "use 0 64 2", "screen", "close",
                "hold trafficsim:wrench", "attack 0 64 2", "tick", "entities");
        assertTrue(out.contains("0 64 2 trafficsim:sign_new[rotation=8] block entity trafficsim:sign_new"), out);
        Matcher sign = Pattern.compile("block entity trafficsim:sign_new \\(\\w+\\): (\\d+) vertices").matcher(out);
        // the sign's own image on top of the plain board (4 vertices)
        assertTrue(sign.find() && Integer.parseInt(sign.group(1)) > 4, out);
        assertTrue(out.contains("Screen CustomScreen \"Edit Sign Block\""), out);
        assertTrue(out.contains("attack 0 64 2: broke Block{trafficsim:sign_new}"), out);
        // The entity dump shows the dropped item left after the wrench breaks the sign.
        assertTrue(out.contains(" minecraft:item 0.50 "), out);
    }

    @Test
    void modelExhibitShowsAVehicleOfTheChosenGroup(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // There are two render dumps, before and after the group is picked, so the vertex counts
        // of the same exhibit can be compared.
        String out = Game.run(dir, "hold trafficsim:model_exhibit", "tick", "use 0 63 2", "tick 3", "render",
                "hold trafficsim:editor", "use 0 64 2", "click 0", "type 1 Test Traffic", "click 60 60", "click 2", "screen", "close",
                "tick 5", "render");

        assertTrue(out.contains("\"Spawning group: Test Traffic\""), out);
        Matcher exhibit = Pattern.compile("block entity trafficsim:model_exhibit \\(\\w+\\): (\\d+) vertices").matcher(out);
        assertTrue(exhibit.find(), out);
        // The first match is the exhibit with no group; the second has to draw more vertices once
        // a vehicle of the group is shown.
        int empty = Integer.parseInt(exhibit.group(1));
        assertTrue(exhibit.find(), out);
        assertTrue(Integer.parseInt(exhibit.group(1)) > empty, out);
    }

    @Test
    void poleAttachmentIsDetachedIntoTheEmptyHand(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // The world file is written before the first start, so the game loads the pole and its
        // sign attachment from blocks.dat.
        writePoleWorld(dir);
        // Sneaking with an empty hand on the north face, where the attachment sits, is the gesture
        // that detaches it.
        String out = Game.run(dir, "blocks 3", "tick 2", "render",
                "hold minecraft:air", "sneak on", "use 0 64 2 north", "tick", "sneak off");

        assertTrue(out.contains("0 64 2 trafficsim:pole[rotation=0] block entity trafficsim:pole"), out);
        assertTrue(out.contains("block entity trafficsim:pole (CustomTileEntityRenderer)"), out);
        String inventory = gunzip(dir.resolve("saves/world/level.dat"));
        assertTrue(inventory.contains("trafficsim:sign") && inventory.contains("signName") && inventory.contains("STOP"), inventory);
        String blocks = gunzip(dir.resolve("saves/world/region/blocks.dat"));
        // After detaching, the saved pole must no longer name the attachment class in blocks.dat.
        assertFalse(blocks.contains("SignPoleAttachment"), blocks);
    }

    @Test
    void brokenPoleDropsItsAttachment(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        writePoleWorld(dir);
        String out = Game.run(dir, "hold trafficsim:wrench", "attack 0 64 2", "tick", "entities");

        assertTrue(out.contains("attack 0 64 2: broke Block{trafficsim:pole}"), out);
        // The item is dumped at the pole's x and z centre, one block up.
        assertTrue(out.contains(" minecraft:item 0.50 65.50 2.50"), out);
    }

    @Test
    void wrenchAppliesTheRotationFixToATrafficLight(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, "hold trafficsim:traffic_light", "tick", "use 0 63 0", "tick",
                "hold trafficsim:wrench", "use 0 64 0", "tick");

        assertTrue(out.contains("Applied rotation fixes to traffic light!"), out);
    }

    @Test
    void editsSentAfterTheEditorRightIsLostAreIgnored(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // each edit screen is opened under level 0 (none), then edited and closed under level 1
        // (creative only), which the survival player does not meet
        String out = Game.run(dir, List.of(
                "hold trafficsim:detector", "tick", "use 1 63 2", "tick", "hold trafficsim:display", "tick", "use 3 63 2", "tick",
                "hold trafficsim:model_exhibit", "tick", "use 5 63 2", "tick", "hold trafficsim:controller", "tick", "use 7 63 2", "tick",
                "hold trafficsim:crossing_gate", "tick", "use 9 63 2", "tick", "hold trafficsim:editor",
                "use 1 64 2", "level 1", "click 2", "click 1", "click 4", "tick", "level 0",
                "use 3 64 2", "level 1", "click 3", "click 60 65", "click 2", "close", "tick", "level 0",
                "use 5 64 2", "level 1", "click 0", "type 1 Test Traffic", "click 60 60", "click 2", "close", "tick", "level 0",
                "use 7 64 2", "level 1", "click 3", "click 60 65", "click 2", "close", "tick", "level 0",
                "use 9 64 2", "level 1", "click 3", "click 60 65", "click 2", "close", "tick", "level 0",
                "hold trafficsim:traffic_light", "tick", "use 1 63 4", "tick", "hold trafficsim:speaker", "tick", "use 3 63 4", "tick",
                "hold trafficsim:traffic_node", "tick", "use 5 63 4", "tick", "hold trafficsim:sign", "tick", "use 7 63 4", "tick",
                "hold trafficsim:editor",
                "use 1 64 4", "level 1", "click 100 45", "click 1", "close", "tick", "level 0",
                "use 3 64 4", "level 1", "click 4", "click 60 65", "click 2", "close", "tick", "level 0",
                "use 5 64 4", "level 1", "type 0 Main St", "close", "tick", "level 0",
                "use 7 64 4", "level 1", "click 0", "click 150 30", "close", "close", "tick", "level 0"), Game.EDITOR_LEVELS);

        // The crossing gate's screen still opened under the raised level, so the level change
        // blocks only the edits sent afterwards.
        assertTrue(out.contains("screen now CustomScreen \"Edit Crossing Gate\""), out);
        // the detector keeps no custom program, the blocks none of the types and group picked
        String detector = onlyJson(dimension(dir).resolve("detectors"));
        assertFalse(detector.contains("custom_detector"), detector);
        String blocks = gunzip(dir.resolve("saves/world/region/blocks.dat"));
        // blocks.dat is searched as Latin-1 text, so plain names stored in the NBT bytes match.
        for (String picked : new String[]{"display_test", "test_group", "controller_test", "gate_test", "speaker_test"}) {
            assertFalse(blocks.contains(picked), picked);
        }
        // the sign keeps its x offset 0 (3.0, the slider's, is saved as the float bytes "@@\0\0"),
        // the light its default type, the node (saved only once edited) its empty name
        assertFalse(blocks.contains("xOffset@@"), "sign offset");
        String light = onlyJson(dimension(dir).resolve("traffic_lights"));
        assertFalse(light.contains("tl_two"), light);
        Path nodes = dimension(dir).resolve("nodes");
        assertFalse(Files.exists(nodes) && onlyJson(nodes).contains("Main St"), out);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * A detector at (x+1, 64, 2), next to the device at (x, 64, 2), checking (x+1, 63, 5) with
     * the empty custom program (which ends in SUCCESS).
     */
    private static String[] detectorNextTo(int x) {
        // d is the detector's x, one block further along x than the device it powers.
        int d = x + 1;
        // The sneaked uses link the detector to the check position (d,63,5) before the unsneaked
        // use opens its screen, where the three clicks pick the custom program.
        return new String[]{"hold trafficsim:detector", "tick", "use " + d + " 63 2", "tick",
                "hold trafficsim:editor", "sneak on", "use " + d + " 64 2", "use " + d + " 63 5", "sneak off",
                "use " + d + " 64 2", "click 2", "click 1", "click 4"};
    }

    /**
     * An existing world (as older versions left it) with a pole at (0,64,2) carrying a legacy
     * sign "stop" with the text label STOP on its north face.
     */
    static void writePoleWorld(Path dir) throws IOException {
        // The tags are built bottom-up: label into sign, sign into an attachment with its class
        // and face, attachment into the pole's block entity, then the pole block and its block
        // entity into one chunk at 0,0.
        CompoundTag label = new CompoundTag();
        label.m_128359_("text", "STOP");
        label.m_128405_("textColor", 0xFFFFFF);
        label.m_128350_("scale", 1.0F);
        label.m_128350_("rotation", 0.0F);
        label.m_128405_("x", 1);
        label.m_128405_("y", 2);
        ListTag labels = new ListTag();
        labels.add(label);
        CompoundTag sign = new CompoundTag();
        sign.m_128359_("signName", "stop");
        sign.m_128365_("textLabels", labels);
        sign.m_128365_("symbols", new ListTag());
        CompoundTag attachment = new CompoundTag();
        // The same class name that poleAttachmentIsDetachedIntoTheEmptyHand later expects to be
        // gone from blocks.dat.
        attachment.m_128359_("class", "com.synotor.trafficsim.tileentity.pole.SignPoleAttachment");
        attachment.m_128359_("direction", "NORTH");
        attachment.m_128365_("attachment", sign);
        ListTag attachments = new ListTag();
        attachments.add(attachment);
        CompoundTag pole = new CompoundTag();
        pole.m_128359_("id", "trafficsim:pole");
        pole.m_128405_("x", 0);
        pole.m_128405_("y", 64);
        pole.m_128405_("z", 2);
        pole.m_128365_("attachments", attachments);
        ListTag blockEntities = new ListTag();
        blockEntities.add(pole);

        CompoundTag state = new CompoundTag();
        state.m_128359_("Name", "trafficsim:pole");
        CompoundTag block = new CompoundTag();
        block.m_128405_("x", 0);
        block.m_128405_("y", 64);
        block.m_128405_("z", 2);
        block.m_128365_("State", state);
        ListTag blocks = new ListTag();
        blocks.add(block);

        CompoundTag chunk = new CompoundTag();
        chunk.m_128405_("xPos", 0);
        chunk.m_128405_("zPos", 0);
        chunk.m_128365_("Blocks", blocks);
        chunk.m_128365_("BlockEntities", blockEntities);
        ListTag chunks = new ListTag();
        chunks.add(chunk);
        CompoundTag root = new CompoundTag();
        root.m_128365_("Chunks", chunks);
        // Written compressed, the same format gunzip reads back after the game saves; the parent
        // folders are created because the game has not run yet.
        Path file = dir.resolve("saves/world/region/blocks.dat");
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(root, file.toFile());
    }

    /**
     * The overworld's data folder, where every test here places its blocks.
     */
    private static Path dimension(Path dir) {
        return dir.resolve("saves/world/trafficsim/dimensions/overworld");
    }

    /** The one JSON file saved under folder (any depth). */
    private static String onlyJson(Path folder) throws IOException {
        // The try block closes the Files.walk stream. The helper fails the test unless exactly one
        // JSON file exists at any depth, so a stray extra save breaks the lookup instead of an
        // arbitrary file being read.
        try (Stream<Path> files = Files.walk(folder)) {
            List<Path> json = files.filter(p -> p.toString().endsWith(".json")).toList();
            assertEquals(1, json.size(), json.toString());
            return Files.readString(json.get(0));
        }
    }

    private static String gunzip(Path file) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so the binary NBT turns into text without
        // decoding errors and contains checks on ASCII names work.
        try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static int count(String text, String part) {
        int n = 0;
        // The search restarts after the whole match, so hits never overlap: count("aaaa", "aa") is
        // 2. part must not be empty, or indexOf keeps returning the same index.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            n++;
        }
        return n;
    }
}
