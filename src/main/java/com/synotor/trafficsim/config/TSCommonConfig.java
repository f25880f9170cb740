/*
 * Declares the common config entries with their defaults and ranges and groups them into
 * "Vehicles", "World" and a permissions section. Most entries are created by field initializers,
 * but three are created in the constructor just before the list that holds them is built.
 * CommonConfigValues.init later reads every entry by its public field, so each field has to be
 * assigned by the end of construction.
 */
package com.synotor.trafficsim.config;

import com.synotor.cmf.config.BooleanConfigValue;
import com.synotor.cmf.config.ConfigValue;
import com.synotor.cmf.config.DoubleConfigValue;
import com.synotor.cmf.config.IWrapperConfig;
import com.synotor.cmf.config.IntegerConfigValue;
import com.synotor.trafficsim.permission.PermissionLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class TSCommonConfig implements IWrapperConfig
{
    /**
     * Maps a section name to its entries; as a HashMap it does not keep insertion order.
     */
    HashMap<String, List<ConfigValue>> configValues = new HashMap<>();

    //Common
    public IntegerConfigValue MAX_NON_PERSISTENT_VEHICLE_AMOUNT = new IntegerConfigValue("The maximum amount of non persistent vehicles that can exist at any given time. Default = 50", "Max Non Persistent Vehicle Amount", 50, 0, 1000);
    public IntegerConfigValue NON_PERSISTENT_VEHICLE_DESPAWN_RADIUS = new IntegerConfigValue("The distance at which non-persistent vehicles will despawn at. Default = 200", "Non Persistent Vehicle Despawn Radius", 200, 50, 10000);
    public IntegerConfigValue NON_PERSISTENT_VEHICLE_MIN_SPAWN_RADIUS = new IntegerConfigValue("The minimum distance a non-persistent vehicle must be away from any player to spawn. Default = 120", "Non Persistent Vehicle Min Spawn Radius", 128, 0, 10000);
    /**
     * By its description this cap counts every vehicle, non-persistent ones included, while the
     * entry above caps only the non-persistent ones.
     */
    public IntegerConfigValue MAX_VEHICLE_AMOUNT = new IntegerConfigValue("The maximum amount of vehicles at any given time (including not persistent ones). Default = 200", "Max Vehicle Amount", 200, 0, 10000);
    /**
     * The limit is in km/h and may be set from 0 to 300.
     */
    public IntegerConfigValue MAX_SPEED_LIMIT = new IntegerConfigValue("The maximum possible speed limit in KM/H. Default = 130", "Max Speed Limit", 130, 0, 300);
    /**
     * Measured in seconds and limited to 0 to 60.
     */
    public IntegerConfigValue MAX_VEHICLE_YIELD_TIME_TO_PEDESTRIAN = new IntegerConfigValue("The maximum time before a vehicle stops yielding to the same pedestrian in seconds. Default = 10", "Max Vehicle Yield Time To Pedestrian", 10, 0, 60);
    public BooleanConfigValue DYNAMIC_HITBOXES = new BooleanConfigValue("Uses hitboxes that encapsulate the entire vehicle. May result in unwanted collision detection. Default = false", "Dynamic Hitboxes", false);
    public BooleanConfigValue VEHICLES_STOP_FOR_PLAYERS = new BooleanConfigValue("Makes vehicles brake when an imminent collision with a player entity is detected. Default = true", "Vehicles Stop For Players", true);

    /**
     * These three have no initializer; the constructor assigns each one before it goes into a
     * list, otherwise that list would hold null.
     */
    public BooleanConfigValue KICK_NON_MATCHING_CONTENT_PACKS;
    public IntegerConfigValue EDITOR_PERMISSION_LEVEL;
    public DoubleConfigValue VEHICLE_DAMAGE_MULTIPLIER = new DoubleConfigValue("Damage multiplier for vehicle collision damage. Default = 1", "Vehicle Damage Multiplier", 1.0D, 0.0D, 10000.0D);
    public DoubleConfigValue VEHICLE_VIEW_DISTANCE = new DoubleConfigValue("Maximum vehicle view distance in blocks. Default = 80", "Vehicle View Distance", 80.0D, 10.0D, 10000.0D);
    public IntegerConfigValue MAX_ROAD_PAINT_CAPACITY;

    /**
     * Field initializers have already run when this body starts, so every entry in pathVehicles is
     * non-null.
     */
    public TSCommonConfig()
    {
        //Common
        List<ConfigValue> pathVehicles = new ArrayList<>(Arrays.asList(
                MAX_NON_PERSISTENT_VEHICLE_AMOUNT,
                NON_PERSISTENT_VEHICLE_DESPAWN_RADIUS,
                NON_PERSISTENT_VEHICLE_MIN_SPAWN_RADIUS,
                MAX_VEHICLE_AMOUNT,
                MAX_VEHICLE_YIELD_TIME_TO_PEDESTRIAN,
                DYNAMIC_HITBOXES,
                VEHICLES_STOP_FOR_PLAYERS,
                VEHICLE_DAMAGE_MULTIPLIER,
                VEHICLE_VIEW_DISTANCE,
                MAX_SPEED_LIMIT
        ));
        configValues.put("Vehicles", pathVehicles);

        // Both entries must exist before pathWorld is built, because Arrays.asList takes whatever
        // the fields hold at that moment.
        MAX_ROAD_PAINT_CAPACITY = new IntegerConfigValue("The maximum amount of paint objects in one chunk. Default = 24", "Max Road Paint Capacity", 24, 0, 1000);
        KICK_NON_MATCHING_CONTENT_PACKS = new BooleanConfigValue("Kick players who's content packs do not exactly match the servers. Default = false", "Kick Non Matching Content Packs", false);
        List<ConfigValue> pathWorld = new ArrayList<>(Arrays.asList(
                KICK_NON_MATCHING_CONTENT_PACKS,
                MAX_ROAD_PAINT_CAPACITY
        ));
        configValues.put("World", pathWorld);

        // The upper bound comes from PermissionLevel.getMaxPermissionLevel() at construction time,
        // and the default of 0 means no permission is needed.
        EDITOR_PERMISSION_LEVEL = new IntegerConfigValue("Permission level required to use the editor", "Editor Permission Level", 0, 0, PermissionLevel.getMaxPermissionLevel());
        List<ConfigValue> pathPermission = new ArrayList<>(Arrays.asList(
                EDITOR_PERMISSION_LEVEL
        ));
        // The section name itself carries the legend for the levels, running from 0 for none to 3
        // for creative operators.
        configValues.put("Permissions [0 = None, 1 = Creative, 2 = Operators, 3 = Creative Operators]", pathPermission);


    }

    /**
     * Returns the map itself rather than a copy, so callers share it with this instance.
     */
    @Override
    public HashMap<String, List<ConfigValue>> getConfigValues()
    {
        return configValues;
    }
}
