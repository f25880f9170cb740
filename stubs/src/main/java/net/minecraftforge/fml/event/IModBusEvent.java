// Stand-in for Forge 47 (net.minecraftforge.fml.event.IModBusEvent): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.event;

/** Marks the events posted on the mod buses (lifecycle, registration). */
public interface IModBusEvent {
}
