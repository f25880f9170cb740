// Stand-in for Forge 47 (net.minecraftforge.forgespi.language.IModFileInfo): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.forgespi.language;

import java.util.List;

import net.minecraftforge.forgespi.locating.IModFile;

/** A mods.toml and the mods it declares. */
public interface IModFileInfo {
    List<IModInfo> getMods();

    IModFile getFile();
}
