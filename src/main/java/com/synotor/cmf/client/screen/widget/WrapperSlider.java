/*
 * Handle around a CustomSlider that keeps the slider from init, draws it through doNormalRender,
 * and reads and writes its numeric value. The four input methods return a nullable Boolean and
 * give null here, and updateMessage and applyValue have empty bodies.
 */
package com.synotor.cmf.client.screen.widget;

import javax.annotation.Nullable;

public class WrapperSlider extends WrapperWidget
{
    private CustomSlider instance;

    public void init(CustomSlider instance)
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

    /**
     * Boolean is used rather than boolean so that null can be returned alongside true and false.
     */
    @Nullable
    public Boolean keyPressed(int keyCode)
    {
        return null;
    }

    @Nullable
    public Boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        return null;
    }

    @Nullable
    public Boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY)
    {
        return null;
    }

    @Nullable
    public Boolean mouseReleased(double mouseX, double mouseY, int button)
    {
        return null;
    }

    public void updateMessage()
    {

    }

    public void applyValue()
    {

    }

    /**
     * Writes through the slider's m_93611_, while getValue reads CustomSlider's own getValue, so
     * the two go through different members.
     */
    public void setValue(double value)
    {
        this.instance.m_93611_(value);
    }

    public double getValue()
    {
        return this.instance.getValue();
    }
}
