/*
 * Adapts a CustomTileEntityRenderer to the Renderer interface, with TILE_ENTITY as the
 * destination. The stack, buffer source, partial ticks and packed light are read from the delegate
 * on each call, so they follow any delegate swapped in by init.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synotor.cmf.tileentity.WrapperTileEntity;

import net.minecraft.client.renderer.MultiBufferSource;

public class WrapperTileEntityRenderer implements Renderer {

    private CustomTileEntityRenderer instance;
    private WrapperTileEntity tileEntity;

    public WrapperTileEntityRenderer(CustomTileEntityRenderer instance) {
        this.instance = instance;
    }

    public void init(CustomTileEntityRenderer instance) {
        this.instance = instance;
    }

    /**
     * Only records the tile entity for getTileEntity, which returns null until this has been
     * called once; each call replaces the stored value.
     */
    public void render(WrapperTileEntity tileEntity) {
        this.tileEntity = tileEntity;
    }

    @Override
    public PoseStack getMatrixStack() {
        return instance.getMatrixStack();
    }

    @Override
    public RenderDestination getDestination() {
        return RenderDestination.TILE_ENTITY;
    }

    @Override
    public MultiBufferSource getBufferSource() {
        return instance.getBuffer();
    }

    public float getPartialTicks() {
        return instance.getPartialTicks();
    }

    public int getPackedLight() {
        return instance.getPackedLight();
    }

    public WrapperTileEntity getTileEntity() {
        return tileEntity;
    }

    public boolean shouldRenderOffScreen() {
        return false;
    }

}
