// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.AbstractButton); not the real game class.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A widget pressed by a click or by Enter / Space while focused.
 */
public abstract class AbstractButton extends AbstractWidget {

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void m_5691_();

    /** renderWidget: the button's background (not drawn here) and its message */
    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        int color = this.getFGColor();
        this.m_280139_(guiGraphics, minecraft.f_91062_, color | Mth.m_14167_(this.f_93625_ * 255.0F) << 24);
    }

    /** renderString */
    public void m_280139_(GuiGraphics guiGraphics, Font font, int color) {
        this.m_280372_(guiGraphics, font, 2, color);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        this.m_5691_();
    }

    /** keyPressed: Enter, Space or keypad Enter press an active, visible button */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (this.f_93623_ && this.f_93624_) {
            if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
                this.m_5691_();
                return true;
            }
            return false;
        }
        return false;
    }
}
