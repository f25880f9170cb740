/*
 * Chooses the ModConfig.Type under which ConfigRegistry.register attaches a spec.
 */
package com.synotor.cmf.config;

public enum ConfigType {
    COMMON,
    CLIENT,
    SERVER;
}
