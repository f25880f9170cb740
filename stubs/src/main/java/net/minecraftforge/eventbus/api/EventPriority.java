// Stand-in for Forge 47 (net.minecraftforge.eventbus.api.EventPriority): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.eventbus.api;

/** Listener order on a bus: HIGHEST first, MONITOR last. */
public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
