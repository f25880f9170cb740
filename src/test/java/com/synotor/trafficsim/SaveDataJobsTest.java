/*
 * Runs a game in a temporary folder from scripted console lines, then checks the JSON files the
 * traffic data leaves under saves/world/trafficsim and what a second run in the same folder
 * reports loading. The string arrays each build one kind of object and are joined with concat, so
 * a single session makes them all before it quits and writes. jsonFiles and read turn a saved
 * folder into one text for substring checks. Further tests cover the save during play, a file that
 * does not parse, a folder that cannot be written and item lists with slots past 127.
 */
package com.synotor.trafficsim;

import static com.synotor.trafficsim.Game.concat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The world's traffic data is written as JSON files under saves/world/trafficsim/
 * and read back at the next start. Every start installs the test pack: the packs are read when
 * the mod is first loaded in the JVM.
 */
class SaveDataJobsTest {

    /** A traffic light at 3 64 3 linked to a control box at 6 64 3 (editor, shift), given a new cycle. */
    static final String[] LIGHT_WITH_CYCLE = {
            "hold trafficsim:traffic_light", "tick", "use 3 63 3", "tick",
            "hold trafficsim:traffic_light_control_box", "tick", "use 6 63 3", "tick",
            "hold trafficsim:editor", "tick", "sneak on", "use 6 64 3", "use 3 64 3", "sneak off", "tick",
            "use 6 64 3", "tick", "click 0", "tick", "click 6", "tick", "type 0 mycycle", "click 4", "tick",
            "click 40 65", "click 4", "tick", "close", "tick",
    };

    /** A detector at 8 64 8, opened once in the editor (which creates its simulation object). */
    static final String[] DETECTOR = {
            "hold trafficsim:detector", "tick", "use 8 63 8", "tick", "hold trafficsim:editor", "tick", "use 8 64 8", "tick",
            "click 4", "tick",
    };

    /** A spawning group made in the district planner, holding the first vehicle type listed. */
    static final String[] SPAWNING_GROUP = {
            "hold trafficsim:district_planner", "tick", "use", "tick",
            "click 6", "click 15", "tick", "click 9", "tick 2", "type 0 mygroup", "click 4", "tick 2",
            "click 6", "tick", "click 200 128", "click 2", "tick", "click 3", "tick", "click 9", "tick", "close",
    };

    /** A district zoned on the planner's map: three clicks, then a held click closes the zone. */
    static final String[] DISTRICT = {
            "hold trafficsim:district_planner", "tick", "use", "tick",
            "click 6", "click 14", "tick", "click 9", "tick 5",
            "click 250 60", "tick 4", "click 350 60", "click 350 160", "click 250 160 20", "tick 2", "close", "tick",
    };

    /** The test pack's world program "Wait Chain" started from the planner's program list (its run icon). */
    static final String[] RUNNING_PROGRAM = {
            "hold trafficsim:district_planner", "tick", "use", "tick",
            "click 6", "click 17", "tick 2", "type 7 Wait Chain", "click 140 86", "tick", "click 0", "tick", "close",
    };

    /**
     * Files.walk descends into subfolders, so chunk folders such as nodes/0_0 are included.
     * Sorting by path fixes the order whatever the file system lists first. Try-with-resources
     * closes the walk's directory handles.
     */
    static List<Path> jsonFiles(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(p -> p.toString().endsWith(".json")).sorted().toList();
        }
    }

    /**
     * Joins the files in jsonFiles order with no separator, so an assertion only needs some file
     * under the folder to hold the text, not a particular one.
     */
    static String read(Path folder) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Path file : jsonFiles(folder)) {
            text.append(Files.readString(file));
        }
        return text.toString();
    }

    @Test
    void trafficDataIsSavedOnQuitAndBackAtTheNextStart(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        // All five scripts run back to back in one session, followed by
        // CommandJobsTest.withVehicle's lines around the count command. The count line shows the
        // vehicle existed before the quit that writes the files.
        String first = Game.run(dir, concat(LIGHT_WITH_CYCLE, DETECTOR, SPAWNING_GROUP, DISTRICT, RUNNING_PROGRAM,
                CommandJobsTest.withVehicle("/trafficsim countVehicles")));
        assertTrue(first.contains("There are currently 1 vehicles loaded in this dimension!"), first);

        Path data = dir.resolve("saves/world/trafficsim");
        Path dimension = data.resolve("dimensions/overworld");
        // Counts only the files directly in nodes/0_0. The read on the next line walks all of
        // nodes, subfolders included.
        assertEquals(2, jsonFiles(dimension.resolve("nodes/0_0")).size());
        String nodes = read(dimension.resolve("nodes"));
        // The expected text includes newlines and the exact indentation, so this check also pins
        // the pretty-printed layout. A formatting change fails it even when the data is right.
        assertTrue(nodes.contains("\"road segments\": [{\n      \"second node pos\": {\n        \"x\": 40,"), nodes);
        assertTrue(nodes.contains("\"speed limit kmh\": 30.0"), nodes);
        String controller = read(dimension.resolve("tl_controllers/0_0"));
        assertTrue(controller.contains("\"controllables\": [{\n      \"x\": 3,\n      \"y\": 64,\n      \"z\": 3"), controller);
        // Only the C_ prefix of the cycle id is checked, not the rest of it.
        assertTrue(controller.contains("\"cycle_id\": \"C_"), controller);
        // The controllable id is the block's x,y,z joined with commas. The light placed by using 3
        // 63 3 sits at 3 64 3, which gives 3,64,3.
        assertTrue(read(dimension.resolve("traffic_lights/0_0")).contains("\"controllable_id\": \"3,64,3\""));
        assertTrue(read(dimension.resolve("detectors/0_0")).contains("\"controllable_id\": \"8,64,8\""));
        assertTrue(read(data.resolve("traffic_light_cycles")).contains("\"title\": \"mycycle\""));
        String group = read(data.resolve("spawning_groups"));
        assertTrue(group.contains("\"title\": \"mygroup\"") && group.contains("\"pack\": \"testpack\""), group);
        assertTrue(read(dimension.resolve("districts")).contains("\"district intervals\""));
        String route = read(dimension.resolve("task_routes"));
        assertTrue(route.contains("\"name\": \"myroute\"") && route.contains("\"spawn_group_id\": \"testpack:test_group\""), route);
        // Vehicles and running programs are single files directly in the dimension folder, not
        // chunk folders, so they are read with Files.readString rather than read.
        assertTrue(Files.readString(dimension.resolve("vehicles.json")).contains("\"type_identifier\": \"test_car\""));
        assertTrue(Files.readString(dimension.resolve("running_global_programs.json")).contains("\"program_id\": \"testpack:wait_chain\""));
        assertTrue(Files.exists(dimension.resolve("mod_state.json")));

        // The second session reuses dir, so it starts from the files just checked. The editor is
        // used on the control box at 6 64 3, and screen prints its open screen so the kept cycle
        // can be seen.
        String second = Game.run(dir, "tp 5 65 0.5", "/ts findroad", "/trafficsim countVehicles",
                "hold trafficsim:editor", "tick", "use 6 64 3", "tick", "screen");
        // Each load count is logged as "trafficsim: > Kind: n". The test appends a newline so
        // that, for example, "Nodes: 2" cannot match a line reading "Nodes: 20".
        for (String loaded : new String[] {"> Nodes: 2", "> Traffic Light Controllers: 1", "> Traffic Lights: 1", "> Detectors: 1",
                "> Districts: 1", "> Task Routes: 1", "> Vehicles: 1", "> Global Programs: 1", "> Spawning Groups: 1", "> Traffic Light Cycles: 1"}) {
            assertTrue(second.contains("trafficsim: " + loaded + "\n"), loaded + "\n" + second);
        }
        assertTrue(second.contains("Found: 1, Quadrant: 0"), second);
        assertTrue(second.contains("There are currently 1 vehicles loaded in this dimension!"), second);
        // The control box keeps its cycle: its screen offers to change it.
        assertTrue(second.contains("\"\u00a7fChange cycle\""), second);
    }

    @Test
    void dataIsSavedWhileTheGameRuns(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, concat(CommandJobsTest.ROAD, new String[] {"tick 230", "/trafficsim countVehicles"}));
        // indexOf returns -1 when text is missing, so saved >= 0 is needed. If the count line were
        // missing, saved < -1 would fail instead. Together they require the save message to appear
        // before the count output.
        int saved = out.indexOf("Saved 2/2 data objects to disk.");
        assertTrue(saved >= 0 && saved < out.indexOf("There are currently 0 vehicles"), "saved before quit\n" + out);
    }

    @Test
    void aFileThatDoesNotParseIsSkipped(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        Game.run(dir, concat(CommandJobsTest.ROAD));
        // The file is written between the two runs, so the first session's save cannot replace it.
        // Its JSON is cut off after "pos", and its name ends in .json like a real node file.
        Files.writeString(dir.resolve("saves/world/trafficsim/dimensions/overworld/nodes/0_0/broken.json"), "{ \"pos\": ");
        String out = Game.run(dir, "tp 5 65 0.5", "/ts findroad");
        // Still 2 nodes and a found road: the broken file is left out of the count and does not
        // stop the other two from loading.
        assertTrue(out.contains("trafficsim: > Nodes: 2\n"), out);
        assertTrue(out.contains("Found: 1, Quadrant: 0"), out);
    }

    @Test
    void filesThatCannotBeWrittenAreReportedToOperatorsAndKeptForTheNextSave(@TempDir Path dir) throws Exception {
        Game.installPack(dir, "testpack");
        // A plain file where the nodes folder belongs: the node files cannot be written.
        Path dimension = Files.createDirectories(dir.resolve("saves/world/trafficsim/dimensions/overworld"));
        // A plain file named nodes means the chunk subfolders beneath it cannot be created. An
        // empty file is enough.
        Files.writeString(dimension.resolve("nodes"), "");
        String out = Game.run(dir, concat(CommandJobsTest.ROAD, new String[] {"tick 230"}));
        assertTrue(out.contains("Error! \u00a7fFailed to save 2 file(s) to disk. See the console for more information."), out);
        // 0/2 means both node objects failed in the save during play. The 2/4 on quit counts those
        // same two plus two more, and only two of the four get written.
        assertTrue(out.contains("Saved 0/2 data objects to disk."), out);
        // On quit the two node files are tried again, with the vehicles and programs files.
        assertTrue(out.contains("Saved 2/4 data objects to disk."), out);
    }

    /**
     * Slot 150 lies past 127, the top of a signed byte, so this checks that a slot index that
     * large comes back at the same position. Slot 5 is a low index for comparison.
     */
    @Test
    void itemsInSlotsAbove127AreSavedAndLoadedBack(@TempDir Path dir) {
        // A run with no lines starts the game, so the item registry is filled when loadAllItems
        // looks the saved stone id back up.
        Game.run(dir); // the registries, so the saved item id is read back
        ArrayList<WrapperItemStack> items = WrapperItemStack.emptyListWithSize(200);
        items.set(5, new WrapperItemStack(new ItemStack(Items.STONE, 3)));
        items.set(150, new WrapperItemStack(new ItemStack(Items.STONE, 7)));
        WrapperCompountNBT nbt = WrapperCompountNBT.saveAllItems(new WrapperCompountNBT(), items);

        ArrayList<WrapperItemStack> loaded = WrapperItemStack.emptyListWithSize(200);
        WrapperCompountNBT.loadAllItems(nbt, loaded);
        // The counts differ (3 and 7), so stacks that swapped or merged slots would fail one of
        // these checks.
        assertEquals(3, loaded.get(5).getCount());
        assertEquals(7, loaded.get(150).getCount());
    }
}
