/*
 * Lets the user edit a SoundProperties object in place with a volume slider, a pitch slider, two
 * distance text fields and a looping toggle. Each widget writes straight into the shared
 * properties object as soon as it changes. updateWidgetStatus then rewrites the labels and fields
 * from that object. Closing only returns to the parent screen, so the caller already holds every
 * edit through the object it passed in.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.SoundProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperSlider;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.StringUtil;

public class EditSoundPropertiesScreen extends WrapperScreen {

    private WrapperSlider volumeSlider;
    private WrapperSlider pitchSlider;
    private WrapperTextField maxDistanceFullVolumeTextField;
    private WrapperTextField maxDistanceTextField;
    private WrapperButton loopingButton;
    private WrapperButton doneButton;

    private final WrapperScreen parent;
    private final SoundProperties properties;

    public EditSoundPropertiesScreen(WrapperScreen parent, SoundProperties properties) {
        super("Edit Sound Properties");

        this.parent = parent;
        this.properties = properties;
    }

    @Override
    public void initialize() {

        final int lineHeight = 5;
        final int buttonWidth = 200;
        int curY = 50;
        int curX = getWidth() / 2 - buttonWidth / 2;

        // The slider's 0..1 range maps one-to-one onto volume, so it starts at the stored volume.
        volumeSlider = addSlider(curX, curY, buttonWidth, 20, "", properties.volume, new WrapperSlider() {
            @Override
            public void applyValue() {
                properties.volume = volumeFromSlider();
                updateWidgetStatus();
            }
        });
        curY += volumeSlider.getHeight() + lineHeight;

        // The slider runs 0..1 but pitch runs 0..5, so the stored pitch is divided by 5 for the
        // start position. For example, pitch 1.0 starts the slider at 0.2, and pitchFromSlider
        // multiplies by 5 again.
        pitchSlider = addSlider(curX, curY, buttonWidth, 20, "", properties.pitch / 5f, new WrapperSlider() {
            @Override
            public void applyValue() {
                properties.pitch = pitchFromSlider();
                updateWidgetStatus();
            }
        });
        curY += pitchSlider.getHeight() + lineHeight;

        curY += 8;
        maxDistanceFullVolumeTextField = addTextField(curX, curY, buttonWidth, 20, "", new WrapperTextField().setTitle("Max Distance Full Volume"));
        maxDistanceFullVolumeTextField.setMaxTextLength(12);
        // Text that MathUtil.isFloat rejects leaves the stored value unchanged. Accepted numbers
        // are clamped so a negative entry is stored as 0.
        maxDistanceFullVolumeTextField.setResponder(text -> {
            if (!MathUtil.isFloat(text)) {
                return;
            }
            properties.maxDistanceFullVolume = MathUtil.clamp(Float.parseFloat(text), 0.0f, Float.MAX_VALUE);
        });
        curY += maxDistanceFullVolumeTextField.getHeight() + lineHeight;

        curY += 8;
        maxDistanceTextField = addTextField(curX, curY, buttonWidth, 20, "", new WrapperTextField().setTitle("Max Distance"));
        maxDistanceTextField.setMaxTextLength(12);
        maxDistanceTextField.setResponder(text -> {
            if (!MathUtil.isFloat(text)) {
                return;
            }
            properties.maxDistance = MathUtil.clamp(Float.parseFloat(text), 0.0f, Float.MAX_VALUE);
        });
        curY += maxDistanceTextField.getHeight() + lineHeight;

        loopingButton = addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(), () -> {
            properties.isLooping = !properties.isLooping;
            updateWidgetStatus();
        });
        curY += loopingButton.getHeight() + lineHeight;

        // (width - 100) / 2 centres the half-width button. For example, width 400 gives x = 150
        // for a 100-wide button.
        doneButton = addButton((getWidth() - buttonWidth / 2) / 2, getHeight() - 30, buttonWidth / 2, 20, "Save & Quit", new WrapperButton(), () -> {
            onClose();
        });

        // This must run after every widget exists, because updateWidgetStatus touches all of them.
        updateWidgetStatus();
    }

    /**
     * Rebuilds every widget's text from properties. The text fields show the float form of the
     * value, so a stored 16 appears as "16.0".
     */
    private void updateWidgetStatus() {
        // The percentage is truncated, not rounded, so 0.756 shows as "Volume: 75".
        volumeSlider.setMessage("Volume: " + (int) (volumeFromSlider() * 100));
        pitchSlider.setMessage("Pitch: " + StringUtil.addZeroes(MathUtil.round(pitchFromSlider(), 2), 0, 2));

        maxDistanceFullVolumeTextField.setValue("" + properties.maxDistanceFullVolume);
        maxDistanceTextField.setValue("" + properties.maxDistance);

        loopingButton.setMessage("Looping: " + properties.isLooping);
    }

    private float volumeFromSlider() {
        // Clamping keeps the volume within 0..1 even if the slider reports a value outside that
        // range.
        return (float) MathUtil.clamp(volumeSlider.getValue(), 0.0, 1.0);
    }

    private float pitchFromSlider() {
        // Scales the 0..1 slider up to the 0..5 pitch range. For example, a slider value of 0.3
        // gives pitch 1.5.
        return (float) MathUtil.clamp(pitchSlider.getValue() * 5, 0.0, 5.0);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        maxDistanceFullVolumeTextField.render(this, mouseX, mouseY, partialTicks);
        maxDistanceTextField.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void tick() {
        maxDistanceFullVolumeTextField.tick();
        maxDistanceTextField.tick();
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
