// Stand-in for Forge 47 (net.minecraftforge.forgespi.language.IModInfo): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

/** One [[mods]] entry of a mods.toml. */
public interface IModInfo {
    String getModId();

    /** The version field of the entry, parsed as a Maven version. */
    ArtifactVersion getVersion();

    IModFileInfo getOwningFile();
}
