// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher); not the real game class.
package net.minecraft.client.renderer.blockentity;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Finds the renderer of a block entity by its type and runs it at the camera-relative block position
 * with the block's light.
 */
public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = ImmutableMap.of();
    private final Font font;
    private final BlockRenderDispatcher blockRenderDispatcher;
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderer;

    public BlockEntityRenderDispatcher(Font font, BlockRenderDispatcher blockRenderDispatcher, ItemRenderer itemRenderer, EntityRenderDispatcher entityRenderer) {
        this.font = font;
        this.blockRenderDispatcher = blockRenderDispatcher;
        this.itemRenderer = itemRenderer;
        this.entityRenderer = entityRenderer;
    }

    /** Makes the renderers from the registered providers, as the game does on a resource reload. */
    public void createRenderers() {
        this.renderers = BlockEntityRenderers.m_173598_(new BlockEntityRendererProvider.Context(this, this.blockRenderDispatcher, this.itemRenderer, this.entityRenderer, this.font));
    }

    /** getRenderer: null for a type without a registered renderer */
    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        return (BlockEntityRenderer<E>) this.renderers.get(blockEntity.getType());
    }

    /**
     * render: runs the block entity's renderer when it has one and the camera is within its view
     * distance; answers whether it ran.
     */
    public <E extends BlockEntity> boolean m_112267_(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, Vec3 cameraPos) {
        BlockEntityRenderer<E> renderer = this.m_112265_(blockEntity);
        if (renderer == null || blockEntity.m_58904_() == null || !renderer.m_142756_(blockEntity, cameraPos)) {
            return false;
        }
        BlockPos pos = blockEntity.m_58899_();
        poseStack.m_85836_();
        poseStack.m_85837_(pos.m_123341_() - cameraPos.f_82479_, pos.m_123342_() - cameraPos.f_82480_, pos.m_123343_() - cameraPos.f_82481_);
        Level level = blockEntity.m_58904_();
        int light = LevelRenderer.m_109541_(level, pos);
        renderer.m_6922_(blockEntity, partialTick, poseStack, buffer, light, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        return true;
    }
}
