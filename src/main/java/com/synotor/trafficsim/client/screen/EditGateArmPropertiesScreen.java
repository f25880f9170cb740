/*
 * Edits the fields of a GateArmProperties object through a centred column of labelled text fields,
 * one per property, followed by a button that returns to the parent screen. Each field starts with
 * the property's current value. Its responder writes back to the object as soon as the typed text
 * parses, so closing needs no separate save. Text that does not parse leaves the property
 * unchanged.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.tileentity.gate.GateArmProperties;
import com.synotor.trafficsim.util.math.MathUtil;

public class EditGateArmPropertiesScreen extends WrapperScreen {
    private WrapperTextField lengthTextField;
    private WrapperTextField tiltTextField;
    private WrapperTextField closeAngleTextField;
    private WrapperTextField openAngleTextField;
    private WrapperTextField firstLightOffsetTextField;
    private WrapperTextField activationDelayTextField;
    private WrapperTextField rotationTimeTextField;
    private WrapperButton doneButton;

    /**
     * Edited in place; the responders assign its public fields directly.
     */
    private final GateArmProperties gateArmProperties;

    private final WrapperScreen parent;
    public EditGateArmPropertiesScreen(WrapperScreen parent, GateArmProperties gateArmProperties) {
        super("Edit Gate Arm Properties Screen");
        this.parent = parent;
        this.gateArmProperties = gateArmProperties;
    }

    @Override
    public void initialize() {
        int buttonWidth = 120;

        int curY = 50;
        // Centres the 120-wide column. curY then advances by each field's height plus a 5-pixel
        // gap.
        int curX = getWidth() / 2 - buttonWidth / 2;

        closeAngleTextField = addTextField(curX, curY, buttonWidth, 15, "", new WrapperTextField().setTitle("Close Angle", 1));
        closeAngleTextField.setValue("" + gateArmProperties.closeAngle);
        closeAngleTextField.setResponder(text -> {
            // Angles are limited by clampAngle, so typing 500 stores 360; text such as "abc" fails
            // isFloat and is ignored.
            if(MathUtil.isFloat(text))
                gateArmProperties.closeAngle = clampAngle(Float.parseFloat(text));
        });
        curY += closeAngleTextField.getHeight() + 5;

        openAngleTextField = addTextField(curX, curY, buttonWidth, 15, "", new WrapperTextField().setTitle("Open Angle", 1));
        openAngleTextField.setValue("" + gateArmProperties.openAngle);
        openAngleTextField.setResponder(text -> {
            if(MathUtil.isFloat(text))
                gateArmProperties.openAngle = clampAngle(Float.parseFloat(text));
        });
        curY += openAngleTextField.getHeight() + 5;

        lengthTextField = addTextField(curX, curY, buttonWidth, 15, "", new WrapperTextField().setTitle("Length", 1));
        lengthTextField.setValue("" + gateArmProperties.length);
        lengthTextField.setResponder(text -> {
            if(MathUtil.isFloat(text))
                gateArmProperties.length = clampAngle(Float.parseFloat(text));
        });
        curY += lengthTextField.getHeight() + 5;

        tiltTextField = addTextField(curX, curY, buttonWidth, 15, "", new WrapperTextField().setTitle("Tilt", 1));
        tiltTextField.setValue("" + gateArmProperties.tilt);
        tiltTextField.setResponder(text -> {
            if(MathUtil.isFloat(text))
                gateArmProperties.tilt = clampAngle(Float.parseFloat(text));
        });
        curY += tiltTextField.getHeight() + 5;

        firstLightOffsetTextField = addTextField(curX, curY, buttonWidth, 15, "", new WrapperTextField().setTitle("Light Offset", 1));
        firstLightOffsetTextField.setValue("" + gateArmProperties.firstLightOffset);
        firstLightOffsetTextField.setResponder(text -> {
            if(MathUtil.isFloat(text))
                gateArmProperties.firstLightOffset = clampAngle(Float.parseFloat(text));
        });
        curY += firstLightOffsetTextField.getHeight() + 5;

        activationDelayTextField = addTextField(curX, curY, buttonWidth, 15, "", new WrapperTextField().setTitle("Activation delay (ticks)", 1));
        activationDelayTextField.setValue("" + gateArmProperties.activationDelayTicks);
        activationDelayTextField.setResponder(text -> {
            // Tick counts are clamped to 0..1000, so 1500 stores 1000 and -5 stores 0; text that
            // is not an integer is ignored.
            if(MathUtil.isInteger(text))
                gateArmProperties.activationDelayTicks = MathUtil.clamp(Integer.parseInt(text), 0, 1000);
        });
        curY += activationDelayTextField.getHeight() + 5;

        rotationTimeTextField = addTextField(curX, curY, buttonWidth, 15, "", new WrapperTextField().setTitle("Rotation Time (ticks)", 1));
        rotationTimeTextField.setValue("" + gateArmProperties.timeForOneRotationTicks);
        rotationTimeTextField.setResponder(text -> {
            if(MathUtil.isInteger(text))
                gateArmProperties.timeForOneRotationTicks = MathUtil.clamp(Integer.parseInt(text), 0, 1000);
        });
        curY += rotationTimeTextField.getHeight() + 5;

        // done button
        doneButton = addButton(curX, curY, buttonWidth, 20, "Save & Exit", new WrapperButton(), () -> onClose());
    }

    @Override
    public void tick() {
        // tick the text boxes
        lengthTextField.tick();
        // Every text field gets the tick; one left out would not receive it.
        tiltTextField.tick();
        closeAngleTextField.tick();
        openAngleTextField.tick();
        firstLightOffsetTextField.tick();
        activationDelayTextField.tick();
        rotationTimeTextField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The background is drawn first so the fields and everything super.render draws appear
        // above it.
        renderBackground();
        // render the text boxes

        lengthTextField.render(this, mouseX, mouseY, partialTicks);
        tiltTextField.render(this, mouseX, mouseY, partialTicks);
        closeAngleTextField.render(this, mouseX, mouseY, partialTicks);
        openAngleTextField.render(this, mouseX, mouseY, partialTicks);
        firstLightOffsetTextField.render(this, mouseX, mouseY, partialTicks);
        activationDelayTextField.render(this, mouseX, mouseY, partialTicks);
        rotationTimeTextField.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        // The values were already written while typing, so returning to the parent is all that is
        // needed.
        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Limits a value to the range -360 to 360 inclusive: -720 becomes -360, and 90 is unchanged.
     */
    private float clampAngle(float f) {
        return Math.max(-360F, Math.min(360F, f));
    }
}
