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
    /**
     * Filled on the first getInstance call and then fixed; the game's class also has an inject
     * method that swaps in another language, which this stub lacks.
     */
    private static volatile Language instance;

    /** The stand-in's own English texts for the keys it shows itself (its wording, not the game's language file). */
    private static final String[][] GAME_ENTRIES = {
            { "command.unknown.command", "No such command; the input ends here:" },
            { "command.unknown.argument", "This argument does not fit the command:" },
            { "command.expected.separator", "A space must follow the argument:" },
            { "command.exception", "The command could not be read: %s" },
            { "command.failed", "An unexpected error occurred while the command ran" },
            { "command.context.here", "<-- here" },
            { "argument.literal.incorrect", "The word here should be %s" },
            { "commands.config.getwithtype", "The %2$s config of %1$s is the file %3$s" },
            { "commands.config.noconfig", "%s has no %s config" },
            { "commands.forge.arguments.enum.invalid", "Choose one of %s, not %s" },
            { "commands.forge.arguments.invalid.modid", "No mod has the id %s" },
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
            // A failed read escapes getInstance as an UncheckedIOException, whereas the game logs
            // an unreadable language file and goes on with the entries it has.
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
                // Values are stored exactly as written; the game's loader also rewrites %d and %f
                // style placeholders to %s, which this stub does not.
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
