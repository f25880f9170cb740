// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.LightLayer): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

/** Sky light or block light. */
public enum LightLayer {
    SKY(15), BLOCK(0);

    public final int surrounding;

    LightLayer(int surrounding) {
        this.surrounding = surrounding;
    }
}
