/*
 * Declares the client-side config entries, each with a description, display name, default and, for
 * numbers, a range, and groups them into named sections. The constructor runs after the field
 * initializers have created every entry, so each section list holds the same objects that the
 * public fields expose. The finished map is handed out through IWrapperConfig.getConfigValues.
 */
package com.synotor.trafficsim.config;

import com.synotor.cmf.config.BooleanConfigValue;
import com.synotor.cmf.config.ConfigValue;
import com.synotor.cmf.config.DoubleConfigValue;
import com.synotor.cmf.config.IWrapperConfig;
import com.synotor.cmf.config.IntegerConfigValue;
import com.synotor.cmf.config.StringConfigValue;
import com.synotor.trafficsim.client.render.RenderSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class TSClientConfig implements IWrapperConfig
{
    /**
     * Maps a section name to its entries; as a HashMap it does not keep the order the sections
     * were added in.
     */
    HashMap<String, List<ConfigValue>> configValues = new HashMap<>();

    //Client
    public IntegerConfigValue SOUND_VOLUME = new IntegerConfigValue("Sound Volume. Default = 50", "Sound Volume", 50, 0, 100);
    public BooleanConfigValue THREED_SIGNS = new BooleanConfigValue("3D Signs. Default = true", "3D Signs", true);
    /**
     * The arguments run as description, name, default, minimum and maximum, so this distance
     * defaults to 100 blocks and is limited to 10 to 10000.
     */
    public DoubleConfigValue TILE_ENTITY_VIEW_DISTANCE_FUNCTIONAL = new DoubleConfigValue("Maximum render distance in blocks of functional tile entities. Including nodes, detectors and traffic light control boxes. Default = 100", "Functional Tile Entity View Distance", 100.0D, 10.0D, 10000.0D);
    public DoubleConfigValue TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL = new DoubleConfigValue("Maximum render distance in blocks of decorational tile entities. Including signs, traffic lights, gates and speakers. Default = 64", "Decorational Tile Entity View Distance", 64.0D, 10.0D, 10000.0D);

    /**
     * The render settings are kept as a single string, and their default comes from
     * RenderSettings.defaultConfigSaveString().
     */
    public StringConfigValue RENDER_SETTINGS = new StringConfigValue("Render Settings", "Render Settings", RenderSettings.defaultConfigSaveString());
    /**
     * Unlike the tile entity distances, the lower bound here is 0.
     */
    public DoubleConfigValue ROAD_PAINT_VIEW_DISTANCE = new DoubleConfigValue("Maximum render distance of road paint in blocks. Note that road paint data is provided by the server. Default = 100", "Road Paint View Distance", 100.0D, 0.0D, 10000.0D);
    /**
     * Kept as free text; nothing in this class limits it to the listed units.
     */
    public StringConfigValue SPEED_TYPE = new StringConfigValue("Speed Type. Default = KMH. Use: KMH, MPH, MPT", "Speed Type", "KMH");

    public TSClientConfig()
    {
        //Client
        List<ConfigValue> pathSounds = new ArrayList<>(Arrays.asList(
                SOUND_VOLUME
        ));

        List<ConfigValue> pathRendering = new ArrayList<>(Arrays.asList(
                THREED_SIGNS,
                TILE_ENTITY_VIEW_DISTANCE_FUNCTIONAL,
                TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL,
                RENDER_SETTINGS,
                ROAD_PAINT_VIEW_DISTANCE
        ));

        List<ConfigValue> pathMisc = new ArrayList<>(Arrays.asList(
                SPEED_TYPE
        ));

        // The section names used as keys here are the groups the entries appear under.
        configValues.put("Sounds", pathSounds);
        configValues.put("Rendering", pathRendering);
        configValues.put("Misc", pathMisc);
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
