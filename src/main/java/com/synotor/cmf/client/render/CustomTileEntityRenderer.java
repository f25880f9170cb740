/*
 * Adapts a WrapperTileEntityRenderer to the game's block entity renderer in the same way. Each
 * draw stores the block entity, pose stack, buffer, partial ticks and light in fields, then calls
 * the wrapper, which reads them through the getters. Off-screen rendering and view distance are
 * also answered from the wrapper side.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synotor.cmf.tileentity.CustomTileEntity;
import com.synotor.cmf.world.WrapperWorld;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CustomTileEntityRenderer implements BlockEntityRenderer<BlockEntity> {

    private CustomTileEntity customTileEntity;
    private WrapperTileEntityRenderer wrapperTileEntityRenderer;
    private PoseStack matrixStack;
    private MultiBufferSource buffer;
    private float partialTicks;
    private int packedLight;

    public CustomTileEntityRenderer(BlockEntityRendererProvider.Context context, WrapperTileEntityRenderer wrapperTileEntityRenderer) {
        this.wrapperTileEntityRenderer = wrapperTileEntityRenderer;
        wrapperTileEntityRenderer.init(this);
    }

    @Override
    public void m_6922_(BlockEntity blockEntity, float partialTicks, PoseStack matrixStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // The cast throws ClassCastException for any block entity that is not a CustomTileEntity.
        // packedOverlay is not kept.
        this.customTileEntity = (CustomTileEntity) blockEntity;
        this.matrixStack = matrixStack;
        this.buffer = buffer;
        this.partialTicks = partialTicks;
        this.packedLight = packedLight;
        this.wrapperTileEntityRenderer.render(WrapperWorld.get(blockEntity).wrapTileEntity(blockEntity));
    }

    @Override
    public boolean m_5932_(BlockEntity blockEntity) {
        return this.wrapperTileEntityRenderer.shouldRenderOffScreen();
    }

    public PoseStack getMatrixStack() {
        return this.matrixStack;
    }

    public MultiBufferSource getBuffer() {
        return this.buffer;
    }

    public float getPartialTicks() {
        return this.partialTicks;
    }

    public int getPackedLight() {
        return this.packedLight;
    }

    @Override
    public int m_142163_() {
        // customTileEntity is null until the first draw. After that it is whichever block entity
        // this renderer drew last, so that one's view distance answers for all of them.
        if (this.customTileEntity != null) {
            Double viewDistance = this.customTileEntity.getWrapperTileEntity().getViewDistance();
            if (viewDistance != null) {
                // intValue truncates toward zero, so 64.9 becomes 64.
                return viewDistance.intValue();
            }
        }
        return BlockEntityRenderer.super.m_142163_();
    }
}
