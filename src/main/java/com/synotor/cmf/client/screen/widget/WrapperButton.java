/*
 * Screen-side handle around a CustomButton. init stores the button here and in the WrapperWidget
 * base, and rendering, hover checks, the pose stack and the buffer source are all forwarded to it.
 * As a Renderer it always reports the SCREEN destination. A Runnable given to setPressable is run
 * by onPress, and with none set onPress does nothing.
 */
package com.synotor.cmf.client.screen.widget;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synotor.cmf.client.render.RenderDestination;
import com.synotor.cmf.client.render.Renderer;

import net.minecraft.client.renderer.MultiBufferSource;

public class WrapperButton extends WrapperWidget implements Renderer
{
    private CustomButton instance;
    private Runnable pressable;

    /**
     * Must be called before any other method here; until then instance is null and every
     * forwarding call throws NullPointerException.
     */
    public void init(CustomButton instance)
    {
        super.init(instance);
        this.instance = instance;
    }

    public void construct()
    {

    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        instance.doNormalRender(mouseX, mouseY, partialTicks);
    }

    public boolean isHovered()
    {
        return instance.m_274382_();
    }

    public void setPressable(Runnable pressable)
    {
        this.pressable = pressable;
    }

    /**
     * A null pressable is checked rather than required, so pressing an unconfigured button is
     * harmless.
     */
    public void onPress()
    {
        if(this.pressable != null)
            this.pressable.run();
    }

    @Override
    public RenderDestination getDestination()
    {
        return RenderDestination.SCREEN;
    }

    @Override
    public PoseStack getMatrixStack()
    {
        return this.instance.getMatrixStack();
    }

    @Override
    public MultiBufferSource getBufferSource()
    {
        return this.instance.getBufferSource();
    }

    public CustomButton self()
    {
        return this.instance;
    }

}
