// Stand-in for Forge 47 (net.minecraftforge.fml.loading.FMLPaths): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The game's folders: the game directory given at start, and mods/ and config/ inside it. */
public enum FMLPaths {
    GAMEDIR(),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private final String relativeName;
    private Path absolutePath;

    FMLPaths(String... path) {
        this.relativeName = path.length == 0 ? "" : path[0];
    }

    /** Sets every path under the given game directory and creates the folders. */
    public static void loadAbsolutePaths(Path rootPath) {
        Path root = rootPath.toAbsolutePath().normalize();
        for (FMLPaths p : values()) {
            p.absolutePath = p.relativeName.isEmpty() ? root : root.resolve(p.relativeName);
            try {
                Files.createDirectories(p.absolutePath);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public Path get() {
        if (absolutePath == null) {
            throw new IllegalStateException("FMLPaths not set up: the loader has not started (ModLoader.loadMods)");
        }
        return absolutePath;
    }
}
