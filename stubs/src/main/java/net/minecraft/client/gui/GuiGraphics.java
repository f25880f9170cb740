// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.GuiGraphics); not the real game class.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

/**
 * Draws the GUI. Fills and backgrounds draw nothing; strings go to the font, which records them with
 * their positions.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose;
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.pose = new PoseStack();
        this.bufferSource = bufferSource;
    }

    /** pose */
    public PoseStack m_280168_() {
        return this.pose;
    }

    /** bufferSource */
    public MultiBufferSource.BufferSource m_280091_() {
        return this.bufferSource;
    }

    /** flush */
    public void m_280262_() {
        this.bufferSource.m_109911_();
    }

    /** fill(int, int, int, int, int): a coloured rectangle (drawing does nothing in the stand-in) */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
        // Drawing does nothing in the stand-in.
    }

    /** drawCenteredString(Font, Component, int, int, int) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        this.drawString(font, string, (float) (x - font.m_92895_(string) / 2), (float) y, color, true);
    }

    /** Forge drawString(Font, String, float, float, int, boolean) */
    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        int end = font.m_271703_(text, x, y, color, dropShadow, this.pose.m_85850_().m_252922_(), this.bufferSource, Font.DisplayMode.NORMAL, 0, 15728880);
        this.m_280262_();
        return end;
    }
}
