/*
 * Supplies config entries grouped by section name; ConfigRegistry.register pushes each key as a
 * section.
 */
package com.synotor.cmf.config;

import java.util.HashMap;
import java.util.List;

@FunctionalInterface
public interface IWrapperConfig {
    HashMap<String,List<ConfigValue>> getConfigValues();
}
