// Stand-in for Forge 47 (net.minecraftforge.fml.LogicalSide): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml;

/** The logical side: the client's game logic or the (integrated or dedicated) server's. */
public enum LogicalSide {
    CLIENT,
    SERVER;
}
