/*
 * Keeps one saved-data registration in static fields. Registering builds a CustomWorldSavedData
 * under the given name and records that name, which later lookups read.
 */
package com.synotor.cmf.world;

public class WorldSavedDataRegistry {
    private static CustomWorldSavedData worldSavedData;
    private static String worldSavedDataName;

    public static void registerWorldSavedData(String name, WrapperWorldSavedData wrapperWorldSavedData) {
        worldSavedData = new CustomWorldSavedData(name, wrapperWorldSavedData);
        // Until this runs the name is null, so the name-less CustomWorldSavedData constructor and
        // the world lookups have no key to use.
        worldSavedDataName = name;
    }

    public static CustomWorldSavedData getWorldSavedData() {
        return worldSavedData;
    }

    public static String getWorldSavedDataName() {
        return worldSavedDataName;
    }
}
