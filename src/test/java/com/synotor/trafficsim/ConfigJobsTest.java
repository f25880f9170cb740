/*
 * Drives the mod through the test Game harness in a temporary game folder to check its two TOML
 * config files, the content pack hash check and the login warnings. Most tests start once so the
 * files get written, rewrite one key with edit, then start again and search the console text of
 * that second start for exact strings. PackSync.getUnifiedHash is read right after a run, so it
 * gives the value left by the game last started. One test skips the harness and hands Main.run its
 * own reader, so that a sync check can run before the first command.
 */
package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synotor.trafficsim.network.packets.PacketCheckSync;
import com.synotor.trafficsim.pack.PackSync;

import net.minecraft.client.main.Main;

/**
 * The two config files, the pack check and the login setup. The game reads its
 * configs and loads its mods once a process, so a "next start" here is the README's start in a
 * new JVM, as a player restarting the game does.
 */
class ConfigJobsTest {

    /**
     * Paths relative to the game folder; edit resolves them against each test's temporary
     * directory.
     */
    private static final String COMMON = "config/trafficsimulator-common.toml";
    private static final String CLIENT = "config/trafficsimulator-client.toml";

    /**
     * Rewrites one setting in place. The whole file is read, and the old text is asserted present,
     * so a changed default or key spelling fails here with the file shown instead of leaving the
     * file untouched. Then every occurrence of from is replaced, not just the first.
     */
    private static void edit(Path gameDir, String file, String from, String to) throws IOException {
        Path path = gameDir.resolve(file);
        String text = Files.readString(path, StandardCharsets.UTF_8);
        assertTrue(text.contains(from), text);
        Files.writeString(path, text.replace(from, to), StandardCharsets.UTF_8);
    }

    @Test
    void configFilesAreWrittenWithDefaultsAtTheFirstStart(@TempDir Path dir) throws IOException {
        // A start with no commands is enough for both config files to be created with their
        // default values.
        Game.run(dir);
        String common = Files.readString(dir.resolve(COMMON), StandardCharsets.UTF_8);
        String client = Files.readString(dir.resolve(CLIENT), StandardCharsets.UTF_8);
        assertTrue(common.contains("#The maximum amount of vehicles at any given time (including not persistent ones). Default = 200"), common);
        assertTrue(common.contains("\"Max Vehicle Amount\" = 200"), common);
        assertTrue(common.contains("\"Editor Permission Level\" = 0"), common);
        assertTrue(common.contains("\"Kick Non Matching Content Packs\" = false"), common);
        assertTrue(client.contains("\"Speed Type\" = \"KMH\""), client);
        // Three colon-separated groups of six flags each; only the default text is checked here,
        // not what each flag controls.
        assertTrue(client.contains("\"Render Settings\" = \"true,true,true,true,true,false:true,true,true,true,true,false:true,true,true,true,true,false\""), client);
    }

    @Test
    void editorPermissionLevelChangedInTheFileGatesTheEditorAtTheNextStart(@TempDir Path dir) throws Exception {
        // The first start shows the editor opens the node screen under the default level 0, so a
        // failure in the second start can come only from the edited level.
        String first = Game.start(dir, "hold trafficsim:traffic_node", "tick", "use 2 63 2", "tick 2",
                "hold trafficsim:editor", "tick", "use 2 64 2", "tick", "screen");
        assertTrue(first.contains("Screen CustomScreen \"Edit Node\""), first);
        // 1 = creative only; the player of the start plays in survival.
        edit(dir, COMMON, "\"Editor Permission Level\" = 0", "\"Editor Permission Level\" = 1");
        // The node goes to x 4 instead of 2, so it does not land on the spot used at the first
        // start in the same game folder.
        String next = Game.start(dir, "hold trafficsim:traffic_node", "tick", "use 4 63 2", "tick 2",
                "hold trafficsim:editor", "tick", "use 4 64 2", "tick", "screen");
        // The client still reports SUCCESS and only the server answers FAIL, so the gate being
        // tested is the server's check of the level.
        assertTrue(next.contains("use 4 64 2 up: MAIN_HAND: client SUCCESS, server FAIL"), next);
        assertTrue(next.contains("No screen open"), next);
    }

    @Test
    void editsSentWithoutTheEditorPermissionLevelAreIgnored(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // 1 = creative only; the player of the start plays in survival. The screen of a control box
        // linked to a light was opened before, with a new cycle "Main" selected; its closing sends
        // the edit. Then the pack's world program is run from the district planner.
        String out = Game.run(dir, List.of(Game.concat(new String[]{"/trafficsim reloadcontent",
                "hold trafficsim:traffic_light", "tick", "use 0 63 0", "tick",
                "hold trafficsim:traffic_light_control_box", "tick", "use 2 63 0", "tick",
                "hold trafficsim:editor", "sneak on", "use 2 64 0", "use 0 64 0", "sneak off",
                "use 2 64 0", "click 0", "click 6", "tick 2", "type 0 Main", "click 4", "tick 2",
                "click 50 65", "click 4", "tick", "level 1", "close", "tick 2"},
                SaveDataJobsTest.RUNNING_PROGRAM, new String[]{"tick 2", "save", "level 0"})), Game.EDITOR_LEVELS);
        assertTrue(out.contains("Screen closed"), out);
        Path trafficsim = dir.resolve("saves/world/trafficsim");
        try (Stream<Path> files = Files.walk(trafficsim.resolve("dimensions/overworld/tl_controllers"))) {
            Path box = files.filter(p -> p.toString().endsWith(".json")).findFirst().orElseThrow();
            // An empty cycle_id shows the box kept no cycle, because the server dropped the edit
            // sent when the screen closed.
            assertTrue(Files.readString(box).contains("\"cycle_id\": \"\""), Files.readString(box));
        }
        Path running = trafficsim.resolve("dimensions/overworld/running_global_programs.json");
        // Passes both when the file was never written and when it was written without the pack's
        // program, so the check does not depend on whether an empty list gets saved.
        assertFalse(Files.exists(running) && Files.readString(running).contains("testpack:wait_chain"), out);
    }

    @Test
    void speedTypeAndRenderSettingsChangedInTheFileAreReadAtTheNextStart(@TempDir Path dir) throws Exception {
        // The change made on the settings screen at this first start has to reach the client file
        // to show up at the second start, together with the speed type edited by hand.
        String first = Game.start(dir, "key settings", "click 13", "click 3", "close");
        assertTrue(first.contains("Screen closed"), first);
        edit(dir, CLIENT, "\"Speed Type\" = \"KMH\"", "\"Speed Type\" = \"MPH\"");
        String next = Game.start(dir, "key settings", "click 13", "screen", "close",
                "hold trafficsim:traffic_node", "tick", "use 2 63 2", "tick 2",
                "hold trafficsim:editor", "tick", "use 2 64 2", "tick", "screen");
        assertTrue(next.contains("\"Lane Expanse: false\""), next);
        assertTrue(next.contains("Screen CustomScreen \"Edit Node\""), next);
        assertTrue(next.contains("\"mph\""), next);
    }

    @Test
    void unknownSpeedTypeFallsBackToKmh(@TempDir Path dir) throws Exception {
        Game.start(dir);
        // Only the exact upper-case name is accepted; lower-case mph is a value the setting does
        // not know, which leaves the unit at km/h.
        edit(dir, CLIENT, "\"Speed Type\" = \"KMH\"", "\"Speed Type\" = \"mph\"");
        String next = Game.start(dir, "hold trafficsim:traffic_node", "tick", "use 2 63 2", "tick 2",
                "hold trafficsim:editor", "tick", "use 2 64 2", "tick", "screen");
        assertTrue(next.contains("\"km/h\""), next);
    }

    @Test
    void matchingPacksAreNotKickedWhenTheCheckIsOn(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        Game.start(dir);
        edit(dir, COMMON, "\"Kick Non Matching Content Packs\" = false", "\"Kick Non Matching Content Packs\" = true");
        // Both sides load the same installed pack, so with the check switched on nothing is kicked
        // and the command still answers.
        String next = Game.start(dir, "tick", "/trafficsim countVehicles");
        assertTrue(next.contains("Traffic Simulator - 1 packs loaded."), next);
        assertFalse(next.contains("Make sure your Traffic Simulator Content Packs match the servers!"), next);
        assertTrue(next.contains("There are currently 0 vehicles loaded in this dimension!"), next);
    }

    @Test
    void packHashDiffersWhenThePacksDiffer(@TempDir Path withPack, @TempDir Path withoutPack, @TempDir Path samePack) throws IOException {
        Game.installPack(withPack, "testpack");
        Game.installPack(samePack, "testpack");
        // getUnifiedHash is read right after each run, before the next run replaces it. samePack,
        // a different folder with the same pack, shows the hash follows the packs and not the
        // folder.
        Game.run(withPack, "/trafficsim reloadcontent");
        String hashWithPack = PackSync.getUnifiedHash();
        Game.run(withoutPack, "/trafficsim reloadcontent");
        String hashWithoutPack = PackSync.getUnifiedHash();
        Game.run(samePack, "/trafficsim reloadcontent");
        assertNotEquals(hashWithPack, hashWithoutPack);
        assertEquals(hashWithPack, PackSync.getUnifiedHash());
    }

    @Test
    void clientWhosePacksDifferIsKicked(@TempDir Path dir) {
        // Under the start both sides share one pack set, so the hashes always match. This client
        // gets a check carrying another hash, as a client with other packs would see the server's.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The subclassed reader runs the injected check once, when the game first asks for a line,
        // and then hands the scripted lines through unchanged.
        BufferedReader lines = new BufferedReader(new StringReader("tick\n/trafficsim countVehicles\nquit\n")) {
            private boolean checked;

            @Override
            public String readLine() throws IOException {
                if (!this.checked) {
                    this.checked = true;
                    PacketCheckSync check = new PacketCheckSync();
                    check.hash = "the hash of other packs";
                    // handle is called directly with null and false. The kick it triggers has to
                    // keep the following countVehicles command from answering.
                    check.handle(null, false);
                }
                return super.readLine();
            }
        };
        // Main.run is called directly rather than through Game so the custom reader can be passed
        // in; output is captured as UTF-8 with autoflush on.
        Main.run(dir, lines, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        String out = bytes.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("Make sure your Traffic Simulator Content Packs match the servers!"), out);
        assertFalse(out.contains("There are currently 0 vehicles loaded in this dimension!"), out);
    }

    @Test
    void loginWithoutPacksWarnsAndWithPacksDoesNot(@TempDir Path withoutPack, @TempDir Path withPack) throws Exception {
        // A start with no installed pack prints the warning at login; the second folder, with
        // testpack, must not.
        String out = Game.start(withoutPack, "/trafficsim countVehicles");
        assertTrue(out.contains("You have no content packs installed!"), out);
        Game.installPack(withPack, "testpack");
        String packed = Game.start(withPack, "/trafficsim countVehicles");
        assertFalse(packed.contains("You have no content packs installed!"), packed);
        assertTrue(packed.contains("There are currently 0 vehicles loaded in this dimension!"), packed);
    }
}
