/*
 * Button subclass whose drawing and press handling are handed to a WrapperButton. The constructor
 * links the wrapper to this button and then calls its init and construct, in that order. Each
 * m_88315_ call stores the GuiGraphics and its pose stack before delegating to the wrapper's
 * render. doNormalRender, getMatrixStack and getBufferSource read those fields, which stay null
 * until the first such call.
 */
package com.synotor.cmf.client.screen.widget;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class CustomButton extends Button {
    private WrapperButton wrapperButton;
    private PoseStack matrixStack;
    private GuiGraphics guiGraphics;

    public CustomButton(int x, int y, int width, int height, String message, WrapperButton wrapperButton) {
        // The press action defers to the wrapper's onPress, and the last lambda returns an empty
        // literal component on every call.
        super(x, y, width, height, Component.m_237113_(message), (button) -> wrapperButton.onPress(), (ms) -> Component.m_237113_(""));
        this.wrapperButton = wrapperButton;
        wrapperButton.init(this);
        wrapperButton.construct();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        matrixStack = guiGraphics.m_280168_();
        this.guiGraphics = guiGraphics;
        wrapperButton.render(mouseX, mouseY, partialTick);
    }

    @Override
    protected void m_280372_(GuiGraphics guiGraphics, Font font, int x, int y) {
        int color = getFGColor();
        // The message is centred on the button's horizontal midpoint and placed vertically
        // assuming a text height of 8. The alpha field times 255, passed through Mth.m_14167_, is
        // shifted into the top byte over the foreground colour.
        guiGraphics.m_280653_(font, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, color | Mth.m_14167_(this.f_93625_ * 255.0F) << 24);
    }

    /**
     * Normal button render
     */
    public void doNormalRender(int mouseX, int mouseY, float partialTicks) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    public PoseStack getMatrixStack() {
        return matrixStack;
    }

    public MultiBufferSource getBufferSource() {
        return guiGraphics.m_280091_();
    }
}
