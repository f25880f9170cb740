// Stand-in for Forge 47 (net.minecraftforge.common.MinecraftForge): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the game-wide (Forge) event bus. */
public class MinecraftForge {
    /** The bus for game events: ticks, server lifecycle, player interaction, commands, rendering. */
    public static final IEventBus EVENT_BUS = new EventBus("forge");
}
