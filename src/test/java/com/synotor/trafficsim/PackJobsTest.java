package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

/**
 * Content packs (the pack readers at start and on reloadcontent, the pack getters) and the
 * rules they rest on; models bound to their types are checked through a rendered vehicle in
 * SimulationJobsTest. The mods are loaded once per JVM, so every start here reloads the content
 * of its own game folder first.
 */
class PackJobsTest {

    @Test
    void packInModsIsReadAtReloadAndItsContentListed(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        // a second, small pack of the content folders the simulation tests do not need
        Game.installPack(dir, "contentpack");
        String out = Game.run(dir, "/trafficsim reloadcontent",
                "hold trafficsim:district_planner", "tick", "use", "tick 5", "click 6", "click 15", "tick 5", "screen",
                "click 17", "tick 5", "screen");

        assertEquals(2, packsLoadedOnReload(out), out);
        assertTrue(out.contains("Done reloading content!"), out);
        // The pack's spawn group and programs are copied into the world's global data, read-only.
        assertTrue(out.contains("\"Test Traffic\""), out);
        assertTrue(out.contains("\"Red Then Green\""), out);

        // Every content folder of the test pack was read into the pack registry.
        assertEquals(Set.of("testpack", "contentpack"), new HashSet<>(names(PackLoader.getAllPacks(), p -> p.getId())));
        assertTrue(names(PackLoader.getAllVehicleTypes(), VehicleType::getIdentifier).contains("test_car"));
        assertEquals(4, vehicle("test_car").wheelPositions.length);
        assertTrue(names(PackLoader.getAllWheelTypes(), w -> w.identifier).contains("test_wheel"));
        assertTrue(names(PackLoader.getAllRoadTypes(), r -> r.identifier).contains("test_road"));
        assertTrue(names(PackLoader.getAllTrafficLightTypes(), t -> t.identifier).contains("tl_two"));
        assertTrue(names(PackLoader.getAllSpawnGroups(), g -> g.getGlobalDataID()).contains("testpack:test_group"));
        assertTrue(names(PackLoader.getAllPrograms(), p -> p.getGlobalDataID()).contains("testpack:tlc_red_green"));
        assertTrue(names(PackLoader.getAllTrafficLightCycles(), c -> c.getGlobalDataID()).contains("contentpack:two_phases"));
        assertTrue(names(PackLoader.getAllAnimations(), a -> a.getGlobalDataID()).contains("contentpack:blink"));
        assertTrue(names(PackLoader.getAllSoundProperties(), s -> s.getIdentifier()).contains("test_sound"));
        assertEquals(1, PackLoader.getAllSkins().size());
        // images, symbols and signs all become fixed images
        List<String> images = names(PackLoader.getAllTSImages(), i -> i.getIdentifier());
        assertTrue(images.containsAll(List.of("stop_sign", "SYMB_1", "test_sign")), images.toString());
        // The client bound the pack's OBJ files to the types that name them, and its sign,
        // image and symbol pictures (8 x 8) to the fixed images that name them.
        assertNotNull(vehicle("test_car").model.getModelGroup("body"));
        for (String image : List.of("stop_sign", "SYMB_1", "test_sign")) {
            assertEquals(8, PackLoader.getAllTSImages().stream().filter(i -> image.equals(i.getIdentifier())).findFirst().orElseThrow()
                    .getImageData().getWidth(), image);
        }
    }

    @Test
    void jarWithoutPackTitleOrNotAJarIsNoPack(@TempDir Path dir) throws IOException {
        writeJar(dir.resolve("mods/nopack.jar"), "assets/trafficsim/pack.txt", "id notitle\nauthor someone\n",
                "assets/trafficsim/vehicles/car.txt", "id car\ntexture car\n");
        writeJar(dir.resolve("mods/other.zip"), "assets/trafficsim/pack.txt", "title Zip\nid zip\nauthor someone\n");
        String out = Game.run(dir, "/trafficsim reloadcontent");

        assertEquals(0, packsLoadedOnReload(out), out);
        assertTrue(PackLoader.getAllVehicleTypes().isEmpty());
    }

    @Test
    void badLineIsSkippedAndTheRestOfTheFileRead(@TempDir Path dir) throws IOException {
        writeJar(dir.resolve("mods/small.jar"),
                "assets/trafficsim/pack.txt", "title Small Pack\nid small\nauthor tests\n",
                "assets/trafficsim/wheels/w.txt", "id w\ntexture w\n",
                "assets/trafficsim/vehicles/car.txt", "id car\ntexture car\nwheel no_such_wheel 1 0 1\nwheel w 1 0 x\nwheel w -1 0 1\nmaxSpeed 0.3\n",
                "assets/trafficsim/vehicles/notexture.txt", "id notexture\n",
                "assets/trafficsim/vehicles/readme.md", "id readme\ntexture readme\n");
        String out = Game.run(dir, "/trafficsim reloadcontent");

        assertEquals(1, packsLoadedOnReload(out), out);
        // a type needs an id and a texture; only .txt files of the folder are read
        assertEquals(List.of("car"), names(PackLoader.getAllVehicleTypes(), VehicleType::getIdentifier));
        assertEquals(1, vehicle("car").wheelPositions.length);
        assertEquals(0.3, vehicle("car").maxSpeed, 1e-9);
    }

    @Test
    void indentedCommentLineIsSkippedAndTheRestOfTheFileRead(@TempDir Path dir) throws IOException {
        writeJar(dir.resolve("mods/small.jar"),
                "assets/trafficsim/pack.txt", "title Small Pack\nid small\nauthor tests\n",
                "assets/trafficsim/wheels/w.txt", "id w\n    // the texture follows\ntexture w\n");
        Game.run(dir, "/trafficsim reloadcontent");

        assertEquals(List.of("w"), names(PackLoader.getAllWheelTypes(), w -> w.identifier));
    }

    /** The count of the first "packs loaded" line after the reload began. */
    private static int packsLoadedOnReload(String out) {
        Matcher m = Pattern.compile("Traffic Simulator - (\\d+) packs loaded\\.")
                .matcher(out.substring(out.indexOf("Reloading content...")));
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    private static VehicleType vehicle(String id) {
        return PackLoader.getAllVehicleTypes().stream().filter(t -> id.equals(t.getIdentifier())).findFirst().orElseThrow();
    }

    private static <T> List<String> names(Collection<T> items, Function<T, String> name) {
        return items.stream().map(name).collect(Collectors.toList());
    }

    /** A jar (or any zip) of the given entry name / text pairs. */
    private static void writeJar(Path jar, String... entries) throws IOException {
        Files.createDirectories(jar.getParent());
        try (OutputStream file = Files.newOutputStream(jar); JarOutputStream out = new JarOutputStream(file)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new JarEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }
}
