package com.synotor.cmf.world;

import com.synotor.cmf.nbt.WrapperCompountNBT;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

public class CustomWorldSavedData extends WorldSavedData {
    private WrapperWorldSavedData wrapperWorldSavedData;
    /**
     * Takes its name from WorldSavedDataRegistry, so registerWorldSavedData must run first or the
     * name is null.
     */
    public CustomWorldSavedData(WrapperWorldSavedData worldSavedData) {
        this(WorldSavedDataRegistry.getWorldSavedDataName(), worldSavedData);
    }
    public CustomWorldSavedData(String name, WrapperWorldSavedData worldSavedData) {
        super(name);
        this.wrapperWorldSavedData = worldSavedData;
        // Points the wrapper's setDirty at this instance. A wrapper keeps only the last
        // CustomWorldSavedData built around it.
        this.wrapperWorldSavedData.init(this);
    }

    @Override
    //Inject the wrapped NBT from modded Minecraft. The wrapped NBT will be given from the custom NBT implementation.
    public void func_76184_a(CompoundNBT nbt) {
        this.wrapperWorldSavedData.load(new WrapperCompountNBT(nbt));
    }

    @Override
    //Return the wrapped NBT to modded Minecraft so it can store
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        // save must not return null, because self() is called on its result.
        return this.wrapperWorldSavedData.save(new WrapperCompountNBT(nbt)).self();
    }

    /*
        Globally accessible functions below, for use by mod users
     */
    public static CustomWorldSavedData computeDataIfAbsent(ServerWorld world, WrapperWorldSavedData wrapperWorldSavedData) {
        return world.func_217481_x().func_215752_a(() -> {
            return new CustomWorldSavedData(wrapperWorldSavedData);
        }, WorldSavedDataRegistry.getWorldSavedDataName());
    }

    public static CustomWorldSavedData getData(ServerWorld world, WrapperWorldSavedData wrapperWorldSavedData) {
        // Unlike computeDataIfAbsent, this result may be null. WrapperWorldSavedData.getData
        // checks it before use.
        return world.func_217481_x().func_215753_b(() -> {
            return new CustomWorldSavedData(wrapperWorldSavedData);
        }, WorldSavedDataRegistry.getWorldSavedDataName());
    }

    public WrapperWorldSavedData getWrapperWorldSavedData() {
        return wrapperWorldSavedData;
    }
}
