/*
 * Builds a Forge config spec from an IWrapperConfig, attaches it to the mod's container, and
 * serves typed reads and writes of the live values. register turns each section key into a pushed
 * builder section, defines every entry with its comment, default and any range, and records the
 * resulting Forge value in a static map keyed by the entry's path. The typed getters and setters
 * look entries up there and cast, so register must run for an entry before its get or set.
 */
package com.synotor.cmf.config;

import com.synotor.cmf.CommonModFoundation;
import com.synotor.cmf.util.FileUtil;

import java.util.HashMap;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.config.ModConfig;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ConfigRegistry {
    // Shared by every config and mod and keyed by path only, so same-named entries in different
    // sections or files share one slot and the later registration wins.
    private static HashMap<String, ForgeConfigSpec.ConfigValue> configValues = new HashMap<>();

    public static <T extends IWrapperConfig> T register(CommonModFoundation.Mod mod, ConfigType configType, T wrapperConfig, String fileName) {
        // A null or COMMON configType stays COMMON, since only CLIENT and SERVER are checked.
        ModConfig.Type type = ModConfig.Type.COMMON;
        if (configType == ConfigType.CLIENT) {
            type = ModConfig.Type.CLIENT;
        } else if (configType == ConfigType.SERVER) {
            type = ModConfig.Type.SERVER;
        }

        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        for (String path : wrapperConfig.getConfigValues().keySet()) {
            builder.push(path);
    
            // comment is called right before each define because the builder attaches it to the
            // next value defined.
            for (ConfigValue configValue : wrapperConfig.getConfigValues().get(path)) {
                ForgeConfigSpec.ConfigValue<?> minecraftConfigValue = null;
                if (configValue instanceof IntegerConfigValue integerConfigValue) {
                    minecraftConfigValue = builder.comment(integerConfigValue.comment).defineInRange(integerConfigValue.path, integerConfigValue.defaultValue, integerConfigValue.minValue, integerConfigValue.maxValue);
                } else if (configValue instanceof DoubleConfigValue doubleConfigValue) {
                    minecraftConfigValue = builder.comment(doubleConfigValue.comment).defineInRange(doubleConfigValue.path, doubleConfigValue.defaultValue, doubleConfigValue.minValue, doubleConfigValue.maxValue);
                } else if (configValue instanceof BooleanConfigValue booleanConfigValue) {
                    minecraftConfigValue = builder.comment(booleanConfigValue.comment).define(booleanConfigValue.path, booleanConfigValue.defaultValue);
                } else if (configValue instanceof StringConfigValue stringConfigValue) {
                    minecraftConfigValue = builder.comment(stringConfigValue.comment).define(stringConfigValue.path, stringConfigValue.defaultValue);
                }
                // An entry of none of the four types checked above stores null here, so a later
                // get or set on it throws NullPointerException.
                configValues.put(configValue.path, minecraftConfigValue);
            }
    
            builder.pop();
        }

        final ForgeConfigSpec spec = builder.build();
        ModContainer modContainer = FileUtil.getModContainer(mod);
        modContainer.addConfig(new ModConfig(type, spec, modContainer, fileName));

        // Returns the argument itself, typed as the caller's own class.
        return wrapperConfig;
    }

    public static int getIntConfigValue(ConfigValue cv) {
        return (Integer) configValues.get(cv.path).get();
    }

    public static void setIntConfigValue(ConfigValue cv, int i) {
        configValues.get(cv.path).set(i);
    }

    public static boolean getBooleanConfigValue(ConfigValue cv) {
        return (Boolean) configValues.get(cv.path).get();
    }
    
    public static void setBooleanConfigValue(ConfigValue cv, boolean b) {
        configValues.get(cv.path).set(b);
    }

    public static double getDoubleConfigValue(ConfigValue cv) {
        return (Double) configValues.get(cv.path).get();
    }
    
    public static void setDoubleConfigValue(ConfigValue cv, double d) {
        configValues.get(cv.path).set(d);
    }

    public static String getStringConfigValue(ConfigValue cv) {
        return (String) configValues.get(cv.path).get();
    }

    public static void setStringConfigValue(ConfigValue cv, String s) {
        configValues.get(cv.path).set(s);
    }
}
