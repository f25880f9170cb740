/*
 * A client screen for editing a TSImageContext in place. Three stacked buttons step through the
 * bulb response, the flashing bulb response and the image type. Each click writes the new value
 * straight into the context and then relabels every button through updateWidgetStatus. render
 * places a caption to the right of each button, so it relies on initialize having created them.
 * Closing only switches back to the parent screen, because every change has already been applied
 * to the shared context.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.simulation.canvas.context.TSImageContext;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;

public class EditTSImageContextScreen extends WrapperScreen {

    private final WrapperScreen parent;
    /**
     * Edited directly by the button handlers, so the caller's object holds the changes as they are
     * made.
     */
    private final TSImageContext context;

    private ScaledTextButton bulbResponseButton, flashingBulbResponseButton;
    private ScaledTextButton imageTypeButton;
    private WrapperButton saveAndExitButton;


    public EditTSImageContextScreen(WrapperScreen parent, TSImageContext context) {

        super("Edit Image Context");
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void initialize() {

        /*
            Add the bulb response button and set it's
            behaviour to cycle through the possible
            options, where the last option will indicate
            that nothing is selected.
         */
        bulbResponseButton = addButton(20, 20, 100, 20, "", new ScaledTextButton(""), () -> {
            // The cycle has one more state than there are BulbResponse constants: after the last
            // constant comes null, which the label shows as "None".
            context.setBulbResponse(nextBulbResponse(context.getBulbResponse()));
            updateWidgetStatus();
        });

        /*
            Add the flashing bulb response button and set
            it's behaviour.
         */
        flashingBulbResponseButton = addButton(bulbResponseButton.getX(), bulbResponseButton.getY2() + 5, bulbResponseButton.getWidth(), 20, "", new ScaledTextButton(""), () -> {
            context.setFlashingBulbResponse(nextBulbResponse(context.getFlashingBulbResponse()));
            updateWidgetStatus();
        });

        /*
            Add the image typ button and set it's behaviour
            to select the next possible.
         */
        imageTypeButton = addButton(bulbResponseButton.getX(), flashingBulbResponseButton.getY2() + 5, bulbResponseButton.getWidth(), 20, "", new ScaledTextButton(""), () -> {
            context.setImageType(context.getImageType().next());
            updateWidgetStatus();
        });

        // Centred by taking half the button width off the screen midpoint: a 400-wide screen puts
        // the 80-wide button at x 160, 30 px above the bottom edge.
        saveAndExitButton = addButton(getWidth() / 2 - 40, getHeight() - 30, 80, 20, "Save & Exit", new WrapperButton(), () -> onClose());

        // Called only after all three buttons are assigned, because updateWidgetStatus uses each
        // of them.
        updateWidgetStatus();
    }

    private void updateWidgetStatus() {

        // A null response is the "nothing selected" state and is labelled "None" rather than given
        // a title.
        bulbResponseButton.setScaledText(context.getBulbResponse() != null ? context.getBulbResponse().getTitle() : "None");
        flashingBulbResponseButton.setScaledText(context.getFlashingBulbResponse() != null ? context.getFlashingBulbResponse().getTitle() : "None");

        imageTypeButton.setScaledText(context.getImageType().getTitle());
    }

    /**
     * Walks the constants in order and wraps through null. Null gives the first constant, the last
     * constant gives null, and any other constant gives br.next().
     */
    private BulbResponse nextBulbResponse(BulbResponse br) {

        if(br == null) return BulbResponse.values()[0];

        // Identity comparison is enough here because enum constants are singletons, even though
        // values() is called twice.
        if( br == BulbResponse.values()[BulbResponse.values().length - 1])
            return null;

        return br.next();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The background is drawn first so that the captions and, via super.render, the buttons
        // appear on top of it.
        renderBackground();

        // Each caption sits 2 px right of its button's right edge and 6 px below its top, so it
        // lines up with the button's row.
        FontSystem.drawString(this, TextBuilder.of("Traffic light reaction"), TextProperties.of(), bulbResponseButton.getX2() + 2, bulbResponseButton.getY() + 6);
        FontSystem.drawString(this, TextBuilder.of("Traffic light reaction (flashing)"), TextProperties.of(), flashingBulbResponseButton.getX2() + 2, flashingBulbResponseButton.getY() + 6);
        FontSystem.drawString(this, TextBuilder.of("Image type"), TextProperties.of(), imageTypeButton.getX2() + 2, imageTypeButton.getY() + 6);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }
}
