/*
 * A stacked-widget screen that edits a TimeSpan in place. A type button cycles the span's type,
 * and the Start and End buttons open an EditDateScreen on the first or second date, passing this
 * screen as the one to return to. Button texts are lambdas that read the span each time they are
 * evaluated. Escape is ignored, which leaves Save & Exit to return to the screen that opened it.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;

public class EditTimeSpanScreen extends StackedWidgetScreen {

    private WrapperScreen screen;
    private TimeSpan timeSpan;

    public EditTimeSpanScreen(WrapperScreen screen, TimeSpan timeSpan) {
        super("Edit Time Span");
        this.screen = screen;
        this.timeSpan = timeSpan;
    }

    @Override
    public void initialize() {
        super.initialize();
        // The first row starts at y 50, leaving room for the title drawn at y 10.
        curWidgetY = 50;

        addButton(() -> "Type", () -> this.timeSpan.getTimeSpanType().getPrettyName(), () -> {
            this.timeSpan.setTimeSpanType(this.timeSpan.getTimeSpanType().next());
            updateWidgetStatus();
        });
        // Dates are formatted by the span's type, so changing the type also changes how Start and
        // End read.
        addButton(() -> "Start", () -> this.timeSpan.getFirstDate().toString(this.timeSpan.getTimeSpanType()), () ->
            ClientHelper.setScreen(new EditDateScreen(this, this.timeSpan.getFirstDate(), this.timeSpan.getTimeSpanType())));
        addButton(() -> "End", () -> this.timeSpan.getSecondDate().toString(this.timeSpan.getTimeSpanType()), () ->
            ClientHelper.setScreen(new EditDateScreen(this, this.timeSpan.getSecondDate(), this.timeSpan.getTimeSpanType())));

        // Adds a 30 px gap to separate Save & Exit from the editing rows.
        curWidgetY += 30;
        addButton(null,  () -> "Save & Exit", () -> onClose());
        updateWidgetStatus();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {

        FontSystem.drawString(this, TextBuilder.of("Interval"), TextProperties.of().centered(true), getWidth() / 2, 10);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(screen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
