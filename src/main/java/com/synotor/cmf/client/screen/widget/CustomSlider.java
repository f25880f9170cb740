/*
 * AbstractSliderButton subclass whose drawing, input and value callbacks all go through a
 * WrapperSlider. The constructor passes the initial value to super, then links the wrapper and
 * calls its init and construct. The click, drag, release and key overrides ask the wrapper first
 * and fall back to the superclass only when the wrapper returns null. This lets the wrapper claim
 * an event, reject it or leave it to the default handling.
 */
package com.synotor.cmf.client.screen.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

public class CustomSlider extends AbstractSliderButton {
    private WrapperSlider wrapperSlider;
    private GuiGraphics graphics;

    public CustomSlider(int pX, int pY, int pWidth, int pHeight, String pMessage, double pValue, WrapperSlider wrapperSlider) {
        super(pX, pY, pWidth, pHeight,  Component.m_237113_(pMessage), pValue);
        this.wrapperSlider = wrapperSlider;
        wrapperSlider.init(this);
        wrapperSlider.construct();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Kept so doNormalRender can forward the same graphics. It is null until the first draw.
        this.graphics = graphics;
        wrapperSlider.render(mouseX, mouseY, partialTicks);
    }

    public void doNormalRender(int mouseX, int mouseY, float partialTicks) {
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
        Boolean mouseClicked = wrapperSlider.mouseClicked(pMouseX, pMouseY, pButton);
        return mouseClicked != null ? mouseClicked : super.m_6375_(pMouseX, pMouseY, pButton);
    }

    @Override
    public boolean m_7979_(double pMouseX, double pMouseY, int pButton, double dragX, double dragY) {
        Boolean mouseClicked = wrapperSlider.mouseDragged(pMouseX, pMouseY, pButton, dragX, dragY);
        return mouseClicked != null ? mouseClicked : super.m_7979_(pMouseX, pMouseY, pButton, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double pMouseX, double pMouseY, int pButton) {
        Boolean mouseReleased = wrapperSlider.mouseReleased(pMouseX, pMouseY, pButton);
        return mouseReleased != null ? mouseReleased : super.m_6348_(pMouseX, pMouseY, pButton);
    }

    protected double getValue() {
        return this.f_93577_;
    }

    public void m_93611_(double value) {
        // Writes the field directly, calling neither m_5695_ nor m_5697_, so no message update or
        // apply callback runs.
        this.f_93577_ = value;
    }

    @Override
    public boolean m_7933_(int keyCode, int pScanCode, int pModifiers) {
        // Only the key code reaches the wrapper. The scan code and modifiers are used only by the
        // fallback.
        Boolean keyPressed = wrapperSlider.keyPressed(keyCode);
        return keyPressed != null ? keyPressed : super.m_7933_(keyCode, pScanCode, pModifiers);
    }

    @Override
    protected void m_5695_() {
        wrapperSlider.updateMessage();
    }

    @Override
    protected void m_5697_() {
        wrapperSlider.applyValue();
    }
}
