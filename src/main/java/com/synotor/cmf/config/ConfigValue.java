package com.synotor.cmf.config;

/**
 * Base of the config values. The value itself is not held here: ConfigRegistry keeps the game's
 * config value under this path, and the subclasses read and write it through the registry.
 */
public abstract class ConfigValue {
    protected final String comment;
    protected final String path;

    protected ConfigValue(String comment, String path) {
        this.comment = comment;
        this.path = path;
    }

    /**
     * The path names the value in the config file and is shown on its option in the settings
     * screen.
     */
    public String getPath() {
        return this.path;
    }
}
