/*
 * Text input built on the game's EditBox that ties itself to a WrapperTextField when constructed.
 * The wrapper receives this instance through init. Text passed to the lambda registered with
 * m_94151_ goes on to the wrapper's onUpdate.
 */
package com.synotor.cmf.client.screen.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class CustomTextField extends EditBox
{
    public CustomTextField(int x, int y, int width, int height, String message, WrapperTextField wrapperTextField)
    {
        super(Minecraft.m_91087_().f_91062_, x, y, width, height, Component.m_237113_(message));
        wrapperTextField.init(this);
        this.m_94151_(text -> wrapperTextField.onUpdate(text));
    }

    /**
     * Calls the superclass m_88315_ directly, so WrapperTextField can draw the field's standard
     * look from its own render.
     */
    public void doNormalRender(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks)
    {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }
}
