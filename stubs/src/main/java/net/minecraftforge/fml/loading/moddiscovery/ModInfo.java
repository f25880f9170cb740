// Stand-in for Forge 47 (net.minecraftforge.fml.loading.moddiscovery.ModInfo): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.loading.moddiscovery;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

/** One [[mods]] entry: id, display name and version. */
public class ModInfo implements IModInfo {
    private final ModFileInfo owningFile;
    private final String modId;
    private final String displayName;
    private final ArtifactVersion version;

    /** A ${...} placeholder as version (filled from the jar manifest in the real loader) reads as 0.0NONE, as in a dev run. */
    public ModInfo(ModFileInfo owningFile, String modId, String displayName, String version) {
        this.owningFile = owningFile;
        this.modId = modId;
        this.displayName = displayName == null ? modId : displayName;
        String v = version == null || version.startsWith("${") ? "0.0NONE" : version;
        this.version = new DefaultArtifactVersion(v);
        if (owningFile != null) owningFile.addMod(this);
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public ArtifactVersion getVersion() {
        return version;
    }

    @Override
    public IModFileInfo getOwningFile() {
        return owningFile;
    }

    @Override
    public String toString() {
        return modId + "@" + version;
    }
}
