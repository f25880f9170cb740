/*
 * Base class that mods extend to keep their own data in a world's saved data. CustomWorldSavedData
 * calls init with itself when it is constructed, then forwards Minecraft's load and save calls to
 * the abstract load and save here. setDirty marks the owning entry as changed so Minecraft writes
 * it again. The static helpers cast a WrapperWorld to a ServerWorld and return the wrapper stored
 * under the name registered in WorldSavedDataRegistry.
 */
package com.synotor.cmf.world;

import com.synotor.cmf.nbt.WrapperCompountNBT;

import net.minecraft.world.server.ServerWorld;

public abstract class WrapperWorldSavedData {
    private CustomWorldSavedData instance;

    public void init(CustomWorldSavedData customWorldSavedData) {
        this.instance = customWorldSavedData;
    }

    public void setDirty() {
        // Relies on init having run first; before that, instance is null and this call throws
        // NullPointerException.
        this.instance.func_76185_a();
    }

    //Injected functions used by mods to store and load NBT data into Minecraft
    public abstract void load(WrapperCompountNBT nbt);
    public abstract WrapperCompountNBT save(WrapperCompountNBT nbt);

    /*
        Globally accessible functions below, for use by mod users
     */
    public static WrapperWorldSavedData computeDataIfAbsent(WrapperWorld world, WrapperWorldSavedData wrapperWorldSavedData) {
        return CustomWorldSavedData.computeDataIfAbsent(((ServerWorld)world.self()), wrapperWorldSavedData).getWrapperWorldSavedData();
    }

    public static WrapperWorldSavedData getData(WrapperWorld world, WrapperWorldSavedData wrapperWorldSavedData) {
        CustomWorldSavedData worldSavedData = CustomWorldSavedData.getData(((ServerWorld)world.self()), wrapperWorldSavedData);
        // The lookup found no entry under the registered name, so callers get null rather than a
        // wrapper; computeDataIfAbsent is the variant that supplies a new entry instead.
        if (worldSavedData == null) {
            return null;
        }
        return worldSavedData.getWrapperWorldSavedData();
    }
}
