// Stand-in for Forge 47 (net.minecraftforge.fml.loading.moddiscovery.ModFileInfo): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/** A parsed mods.toml with its mod entries in file order. */
public class ModFileInfo implements IModFileInfo {
    private final ModFile file;
    private final List<IModInfo> mods = new ArrayList<>();

    public ModFileInfo(ModFile file) {
        this.file = file;
    }

    void addMod(IModInfo info) {
        mods.add(info);
    }

    @Override
    public List<IModInfo> getMods() {
        return Collections.unmodifiableList(mods);
    }

    @Override
    public IModFile getFile() {
        return file;
    }
}
