// Stand-in for Forge 47 (net.minecraftforge.forgespi.locating.IModFile): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

/** The jar or folder a mods.toml was found in. */
public interface IModFile {
    /** The path of a file inside the mod file (it may not exist). */
    Path findResource(String... pathName);

    Path getFilePath();
}
