/*
 * Slot container registered as spawning_node_container with SlotContainer's layout.
 */
package com.synotor.trafficsim.client.gui;

public class SpawningNodeContainer extends SlotContainer {

    @Override
    public String getRegistryName() {
        return "spawning_node_container";
    }
}
