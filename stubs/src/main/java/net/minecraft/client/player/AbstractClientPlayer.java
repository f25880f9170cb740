// Stand-in for Minecraft 1.20.1 (net.minecraft.client.player.AbstractClientPlayer): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it. */
public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, String name) {
        super(level, new BlockPos(0, net.minecraft.world.level.Level.GROUND_TOP + 1, 0), 0.0F, name);
        this.clientLevel = level;
    }
}
