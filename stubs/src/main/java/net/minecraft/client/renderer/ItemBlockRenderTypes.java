// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.ItemBlockRenderTypes); not the real game class.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    /** Sheets.cutoutBlockSheet(): what the game answers for every block not drawn translucent. */
    private static final RenderType CUTOUT_BLOCK_SHEET = RenderType.m_173215_("entity_cutout", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false,
            RenderType.CompositeState.m_110628_().m_110671_(RenderStateShard.f_110152_).m_110677_(RenderStateShard.f_110154_).m_110691_(true));

    /**
     * getRenderType(BlockState, boolean): no block is registered with a translucent chunk layer in
     * the stand-in, so every block is drawn on the cutout sheet.
     */
    public static RenderType m_109284_(BlockState state, boolean cull) {
        return CUTOUT_BLOCK_SHEET;
    }
}
