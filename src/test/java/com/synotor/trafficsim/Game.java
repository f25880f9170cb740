package com.synotor.trafficsim;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import com.synotor.trafficsim.config.CommonConfigValues;

import net.minecraft.client.main.Main;

/**
 * Drives the README's start from a test: the stand-in game in a given folder, the console lines,
 * and what it printed.
 */
public final class Game {

    private Game() {
    }

    /** Starts the game in gameDir, sends the lines, then quit; answers everything printed. */
    public static String run(Path gameDir, String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        String input = String.join("\n", lines) + "\nquit\n";
        Main.run(gameDir, new BufferedReader(new StringReader(input)), out);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * The README's start in its own JVM, so the configs are read and the mods loaded again, as a
     * player restarting the game: the lines, then quit; answers everything printed.
     */
    public static String start(Path gameDir, String... lines) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", gameDir.toString()));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("ALSOFT_DRIVERS", "null");
        Process process = builder.start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            throw new AssertionError("the start did not quit within 120 s\n" + out);
        }
        return out;
    }

    /**
     * run, but a line that is a key of the actions is not given to the game: its action runs on the
     * game's thread (as the client's code or a config change would) and the game gets a "tick" instead.
     */
    public static String run(Path gameDir, List<String> lines, Map<String, Runnable> actions) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedReader in = new BufferedReader(new StringReader(String.join("\n", lines) + "\nquit\n")) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                if (!actions.containsKey(line)) return line;
                actions.get(line).run();
                return "tick";
            }
        };
        Main.run(gameDir, in, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** The actions "level 0" and "level 1" set the editor permission level, as a common config with it does. */
    public static final Map<String, Runnable> EDITOR_LEVELS = Map.of(
            "level 0", () -> CommonConfigValues.editorPermissionLevel = 0,
            "level 1", () -> CommonConfigValues.editorPermissionLevel = 1);

    /** The groups of console lines one after the other. */
    public static String[] concat(String[]... parts) {
        List<String> all = new ArrayList<>();
        for (String[] part : parts) {
            all.addAll(Arrays.asList(part));
        }
        return all.toArray(new String[0]);
    }

    /** Clears text field n of the open screen and types the value. */
    public static String[] setField(int n, String value) {
        return new String[]{"click " + n, "press ctrl+a", "press backspace", "type " + n + " " + value};
    }

    /**
     * Builds a content-pack jar in gameDir/mods from the test resources folder packs/&lt;name&gt;
     * (its files become the jar's entries).
     */
    public static Path installPack(Path gameDir, String name) throws IOException {
        Path source = Paths.get("src/test/resources/packs", name);
        Path jar = gameDir.resolve("mods").resolve(name + ".jar");
        Files.createDirectories(jar.getParent());
        try (OutputStream file = Files.newOutputStream(jar); JarOutputStream out = new JarOutputStream(file);
             Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                out.putNextEntry(new JarEntry(source.relativize(path).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(path));
                out.closeEntry();
            }
        }
        return jar;
    }
}
