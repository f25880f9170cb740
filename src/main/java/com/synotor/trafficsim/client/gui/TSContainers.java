/*
 * Static fields for one shared instance per container type, null until assigned.
 */
package com.synotor.trafficsim.client.gui;

public class TSContainers {

    public static SpawningNodeContainer SPAWNING_NODE_CONTAINER;
    public static ToolBoxContainer TOOLBOX_CONTAINER;
    public static BlueprintContainer BLUEPRINT_CONTAINER;
}
