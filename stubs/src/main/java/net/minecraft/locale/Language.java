// Stand-in for Minecraft 1.20.1 (net.minecraft.locale.Language): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The current language (en_us): the game's own entries the stand-in shows, and every
 * assets/&lt;namespace&gt;/lang/en_us.json on the classpath (later files add to and override earlier ones).
 */
public abstract class Language {
    private static volatile Language instance;

    /** The game's own en_us entries for the texts the stand-in itself shows. */
    private static final String[][] GAME_ENTRIES = {
            { "command.unknown.command", "Unknown or incomplete command, see below for error" },
            { "command.unknown.argument", "Incorrect argument for command" },
            { "command.expected.separator", "Expected whitespace to end one argument, but found trailing data" },
            { "command.exception", "Could not parse command: %s" },
            { "command.failed", "An unexpected error occurred trying to execute that command" },
            { "command.context.here", "<--[HERE]" },
            { "command.context.parse_error", "%s at position %s: %s" },
            { "parsing.int.expected", "Expected integer" },
            { "parsing.int.invalid", "Invalid integer '%s'" },
            { "parsing.long.expected", "Expected long" },
            { "parsing.long.invalid", "Invalid long '%s'" },
            { "parsing.double.expected", "Expected double" },
            { "parsing.double.invalid", "Invalid double '%s'" },
            { "parsing.float.expected", "Expected float" },
            { "parsing.float.invalid", "Invalid float '%s'" },
            { "parsing.bool.expected", "Expected boolean" },
            { "parsing.bool.invalid", "Invalid boolean, expected 'true' or 'false' but found '%s'" },
            { "parsing.quote.expected.start", "Expected quote to start a string" },
            { "parsing.quote.expected.end", "Unclosed quoted string" },
            { "parsing.quote.escape", "Invalid escape sequence '\\%s' in quoted string" },
            { "parsing.expected", "Expected '%s'" },
            { "argument.literal.incorrect", "Expected literal %s" },
            { "commands.config.getwithtype", "Config for %s of type %s found at %s" },
            { "commands.config.noconfig", "Config for %s of type %s not found" },
            { "argument.id.invalid", "Invalid ID" },
            { "commands.forge.arguments.enum.invalid", "Enum constant must be one of %s, found %s" },
            { "commands.forge.arguments.invalid.modid", "Invalid mod ID: %s" },
            { "multiplayer.disconnect.kicked", "Kicked by an operator" },
    };

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    /** getOrDefault(key): the entry, or the key itself. */
    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    private static Language loadDefault() {
        Map<String, String> map = new HashMap<>();
        for (String[] e : GAME_ENTRIES) map.put(e[0], e[1]);
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = Language.class.getClassLoader();
        try {
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) readRoot(roots.nextElement(), map);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        final Map<String, String> entries = Collections.unmodifiableMap(map);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return entries.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return entries.containsKey(key);
            }
        };
    }

    private static void readRoot(URL assets, Map<String, String> map) throws IOException {
        if ("jar".equals(assets.getProtocol())) {
            JarURLConnection conn = (JarURLConnection) assets.openConnection();
            try (JarFile jar = new JarFile(Paths.get(conn.getJarFileURL().toURI()).toFile())) {
                for (JarEntry e : Collections.list(jar.entries())) {
                    String n = e.getName();
                    if (n.startsWith("assets/") && n.endsWith("/lang/en_us.json") && n.split("/").length == 4) {
                        try (InputStream in = jar.getInputStream(e)) {
                            readJson(in, map);
                        }
                    }
                }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        } else if ("file".equals(assets.getProtocol())) {
            Path dir;
            try {
                dir = Paths.get(assets.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            List<Path> namespaces;
            try (Stream<Path> s = Files.list(dir)) {
                namespaces = s.sorted().toList();
            }
            for (Path ns : namespaces) {
                Path lang = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(lang)) {
                    try (InputStream in = Files.newInputStream(lang)) {
                        readJson(in, map);
                    }
                }
            }
        }
    }

    private static void readJson(InputStream in, Map<String, String> map) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
