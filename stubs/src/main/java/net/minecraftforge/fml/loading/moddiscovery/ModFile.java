// Stand-in for Forge 47 (net.minecraftforge.fml.loading.moddiscovery.ModFile): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.loading.moddiscovery;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.forgespi.locating.IModFile;

/** A classpath root (folder or jar) holding META-INF/mods.toml. */
public class ModFile implements IModFile {
    private final Path filePath;
    private Path root;

    public ModFile(Path filePath) {
        this.filePath = filePath;
    }

    @Override
    public Path getFilePath() {
        return filePath;
    }

    /** The folder, or the root of the jar's file system. */
    public synchronized Path getRoot() {
        if (root == null) {
            if (Files.isDirectory(filePath)) {
                root = filePath;
            } else {
                try {
                    FileSystem fs = FileSystems.newFileSystem(filePath, (ClassLoader) null);
                    root = fs.getPath("/");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return root;
    }

    @Override
    public Path findResource(String... pathName) {
        if (pathName.length == 0) throw new IllegalArgumentException("Missing path");
        Path p = getRoot();
        for (String part : pathName) {
            for (String piece : part.split("/")) {
                if (!piece.isEmpty()) p = p.resolve(piece);
            }
        }
        return p;
    }

    @Override
    public String toString() {
        return "ModFile[" + filePath + "]";
    }
}
