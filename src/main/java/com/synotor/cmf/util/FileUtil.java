package com.synotor.cmf.util;

import com.synotor.cmf.CommonModFoundation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nullable;

import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;

/**
 * Files of the game, of the loaded mods and of the content-pack jars in the game's mods folder.
 */
public final class FileUtil {

    private FileUtil() {}

    /**
     * The folder the game runs in; mods/, config/ and saves/ lie inside it.
     */
    public static String getGameDirectory() {
        return FMLPaths.GAMEDIR.get().toString();
    }

    /**
     * The loader's container of the mod with the sub-mod's id. Throws IllegalStateException when
     * no loaded mod has that id (its @Mod class must be declared in mods.toml).
     */
    public static ModContainer getModContainer(CommonModFoundation.Mod mod) {
        return ModList.get().getModContainerById(mod.getModId())
                .orElseThrow(() -> new IllegalStateException("No loaded mod has the id " + mod.getModId()));
    }

    /**
     * Opens a file by its path from the root of a mod file, e.g. "/assets/trafficsim/sound/horn.ogg".
     * The loaded mod with that id is asked first; when it has no such file (or no mod has the id,
     * as for a content pack), the jars in the game's mods folder are searched in file-name order
     * and the first jar holding the entry answers. Null when nothing holds the file or it cannot
     * be read. The caller closes the stream.
     */
    @Nullable
    public static InputStream getModResource(String modId, String path) {
        String entryName = path.startsWith("/") ? path.substring(1) : path;

        IModFileInfo modFileInfo = ModList.get().getModFileById(modId);
        if (modFileInfo != null) {
            Path resource = modFileInfo.getFile().findResource(entryName);
            if (Files.isRegularFile(resource)) {
                try {
                    return Files.newInputStream(resource);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    return null;
                }
            }
        }

        File[] jars = new File(getGameDirectory(), "mods").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return null;
        }
        Arrays.sort(jars);
        for (File jar : jars) {
            // The entry is read whole, so the jar is closed again before the stream is handed out.
            try (ZipFile zip = new ZipFile(jar)) {
                ZipEntry entry = zip.getEntry(entryName);
                if (entry != null && !entry.isDirectory()) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        return new ByteArrayInputStream(in.readAllBytes());
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads a file below the assets folder on the class's class path as UTF-8 text, e.g.
     * "trafficsim/models/block/node.obj" for /assets/trafficsim/models/block/node.obj. Throws
     * FileNotFoundException when there is no such file.
     */
    public static BufferedReader getFileFromAssets(Class<?> clazz, String path) throws IOException {
        String resource = "/assets/" + (path.startsWith("/") ? path.substring(1) : path);
        InputStream in = clazz.getResourceAsStream(resource);
        if (in == null) {
            throw new FileNotFoundException(resource);
        }
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
}
