// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.AbstractSliderButton); not the real game class.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A slider with a value from 0 to 1: set from the mouse position on click and drag, stepped by the
 * arrow keys once Enter / Space has made it changeable.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** value */
    protected double f_93577_;
    private boolean canChangeValue;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    @Override
    public void m_93692_(boolean focused) {
        super.m_93692_(focused);
        this.canChangeValue = focused;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            this.canChangeValue = !this.canChangeValue;
            return true;
        }
        if (this.canChangeValue) {
            boolean left = keyCode == 263;
            if (left || keyCode == 262) {
                float direction = left ? -1.0F : 1.0F;
                this.m_93611_(this.f_93577_ + (double) (direction / (float) (this.f_93618_ - 8)));
                return true;
            }
        }
        return false;
    }

    /** renderWidget: the track and handle (not drawn here) and the message */
    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        int color = this.f_93623_ ? 16777215 : 10526880;
        this.m_280372_(guiGraphics, minecraft.f_91062_, 2, color | Mth.m_14167_(this.f_93625_ * 255.0F) << 24);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        this.setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        this.m_93611_((mouseX - (double) (this.m_252754_() + 4)) / (double) (this.f_93618_ - 8));
    }

    /** setValue (private in the game): clamped to 0..1; applyValue when it changed, then updateMessage */
    private void m_93611_(double value) {
        double old = this.f_93577_;
        this.f_93577_ = Math.max(0.0D, Math.min(1.0D, value));
        if (old != this.f_93577_) {
            this.m_5697_();
        }
        this.m_5695_();
    }

    @Override
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
        this.setValueFromMouse(mouseX);
        super.m_7212_(mouseX, mouseY, dragX, dragY);
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue */
    protected abstract void m_5697_();
}
