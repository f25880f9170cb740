/*
 * Keeps plain static copies of the common config values so that other code can read them as
 * ordinary fields. init copies each one from a TSCommonConfig instance; until it runs, every field
 * keeps its Java default (0, false or 0.0).
 */
package com.synotor.trafficsim.config;

public final class CommonConfigValues
{
    public static int maxNonPersistentVehicleAmount, nonPersistentVehicleDespawnRadius, nonPersistentVehicleMinSpawnRadius;
    public static int maxVehicleAmount;
    public static int maxSpeedLimit;
    public static int maxVehicleYieldTimeToPedestrian;

    public static boolean dynamicHitboxes;
    public static boolean vehiclesStopForPlayers;

    public static boolean kickNonMatchingContentPacks;
    public static float vehicleDamageMultiplier;
    public static double vehicleViewDistance;

    public static int maxRoadPaintCapacity;
    public static int editorPermissionLevel;

    /**
     * Reads each value once through get(), so later changes to the config objects are not seen
     * here until init is called again.
     */
    public static void init(TSCommonConfig config)
    {
        maxNonPersistentVehicleAmount = config.MAX_NON_PERSISTENT_VEHICLE_AMOUNT.get();
        nonPersistentVehicleDespawnRadius = config.NON_PERSISTENT_VEHICLE_DESPAWN_RADIUS.get();
        nonPersistentVehicleMinSpawnRadius = config.NON_PERSISTENT_VEHICLE_MIN_SPAWN_RADIUS.get();
        maxVehicleAmount = config.MAX_VEHICLE_AMOUNT.get();
        maxSpeedLimit = config.MAX_SPEED_LIMIT.get();
        maxVehicleYieldTimeToPedestrian = config.MAX_VEHICLE_YIELD_TIME_TO_PEDESTRIAN.get();
        dynamicHitboxes = config.DYNAMIC_HITBOXES.get();
        vehiclesStopForPlayers = config.VEHICLES_STOP_FOR_PLAYERS.get();
        kickNonMatchingContentPacks = config.KICK_NON_MATCHING_CONTENT_PACKS.get();
        editorPermissionLevel = config.EDITOR_PERMISSION_LEVEL.get();
        // The config stores a double, and it is narrowed to float here, so very precise
        // multipliers lose some digits.
        vehicleDamageMultiplier = (float) config.VEHICLE_DAMAGE_MULTIPLIER.get();
        vehicleViewDistance = config.VEHICLE_VIEW_DISTANCE.get();

        maxRoadPaintCapacity = config.MAX_ROAD_PAINT_CAPACITY.get();
    }
}
