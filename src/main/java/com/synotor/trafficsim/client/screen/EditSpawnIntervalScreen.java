/*
 * Builds a form over one TimedInterval: a min and max spawn delay entered in seconds, a button
 * that cycles the date type, and a beginning and end date whose visible fields depend on that
 * type. initialize creates every widget and binds a responder to each field that parses the text,
 * clamps it against the opposite bound and writes it into the interval or one of its two Date
 * objects. updateWidgetStatus has to run after all date fields exist, because it switches between
 * the tick pair and the minutes, day and month pairs. Closing passes each field's text through
 * onUpdate once more and returns to the parent settings screen.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.screen.widget.PlaceHolderTextField;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.Date;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DateType;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.TimedInterval;
import com.synotor.trafficsim.util.math.MathUtil;

/**
 * Edits the given TimedInterval in place. Every valid keystroke writes straight into it, so there
 * is no cancel path.
 */
public class EditSpawnIntervalScreen extends WrapperScreen {

    private WrapperTextField minSpawnDelayTextField, maxSpawnDelayTextField;
    private WrapperButton timeSpanTypeButton;
    /**
     * Each first/second pair holds the beginning and end of the span; the ticks pair is shown for
     * MINECRAFT_TICKS and the minutes, day and month pairs for every other type.
     */
    private WrapperTextField firstDateTicksTextField, secondDateTicksTextField;
    private WrapperTextField firstDateMinutesTextField, secondDateMinutesTextField;
    private WrapperTextField firstDateDaysTextField, secondDateDaysTextField;
    private WrapperTextField firstDateMonthsTextField, secondDateMonthsTextField;
    private WrapperButton doneButton;

    /**
     * Parent screen that onClose switches back to.
     */
    private EditNodeSpawnSettingsScreen screen;
    private TimedInterval spawnInterval;

    public EditSpawnIntervalScreen(EditNodeSpawnSettingsScreen screen, TimedInterval spawnInterval) {
        super("Edit Spawn Interval");
        this.screen = screen;
        this.spawnInterval = spawnInterval;
    }

    @Override
    public void initialize() {

        minSpawnDelayTextField = addTextField(getWidth() / 2 - 85, 50, 80, 20, "",
                new PlaceHolderTextField("Min Spawn Delay"));
        // The interval stores ticks but the field shows seconds at 20 ticks each, using integer
        // division, so 30 stored ticks display as 1.
        minSpawnDelayTextField.setValue("" + (spawnInterval.getMinTimeTicks() / 20));
        minSpawnDelayTextField.setResponder((string) -> {
            // Text that does not parse as an integer is ignored, so the interval keeps the last
            // accepted value.
            if (!MathUtil.isInteger(string)) {
                return;
            }
            int ticks = Integer.parseInt(string) * 20;
            // The value is kept between 20 ticks and the current max. With a max of 200, typing 5
            // stores 100, typing 30 stores 200 and typing 0 stores 20.
            spawnInterval.setMinTimeTicks(Math.max(20,
                    Math.min(ticks, spawnInterval.getMaxTimeTicks())));
        });
        // Placed 10 pixels to the right of the min field, with the same size.
        maxSpawnDelayTextField = addTextField(minSpawnDelayTextField.getX()
                        + minSpawnDelayTextField.getWidth() + 10,
                minSpawnDelayTextField.getY(), minSpawnDelayTextField.getWidth(),
                minSpawnDelayTextField.getHeight(), "",
                new PlaceHolderTextField("Max Spawn Delay"));
        maxSpawnDelayTextField.setValue("" + (spawnInterval.getMaxTimeTicks() / 20));
        maxSpawnDelayTextField.setResponder((string) -> {
            if (!MathUtil.isInteger(string)) {
                return;
            }
            int ticks = Integer.parseInt(string) * 20;
            // Only a lower bound applies here. With a min of 100, typing 2 keeps 100, while any
            // larger value is stored as is.
            spawnInterval.setMaxTimeTicks(Math.max(ticks, spawnInterval.getMinTimeTicks()));
        });
        // The label is the enum name in lower case with underscores turned into spaces, so
        // MINECRAFT_TICKS reads "minecraft ticks".
        timeSpanTypeButton = addButton(getWidth() / 2 - 60, maxSpawnDelayTextField.getY() + 50, 120, 20,
                spawnInterval.getTimeSpanType().toString().toLowerCase().replace("_", " "),
                new WrapperButton(), () -> {
                    // Each click advances to next() and relabels the button before the date fields
                    // are switched over.
                    spawnInterval.setTimeSpanType(
                            spawnInterval.getTimeSpanType().next());
                    timeSpanTypeButton.setMessage(spawnInterval.getTimeSpanType().toString().toLowerCase()
                            .replace("_", " "));
                    updateWidgetStatus();
                });
        // The responders below keep these two Date references and write into them directly.
        Date fDate = spawnInterval.getFirstDate(), sDate = spawnInterval.getSecondDate();
        // startYDate is the beginning row, and every end field sits 35 pixels lower. The day
        // fields share the x position of the ticks fields, which works because updateWidgetStatus
        // shows only one of those sets at a time.
        int startYDate = timeSpanTypeButton.getY() + 40;
        // Ticks
        firstDateTicksTextField = addTextField(getWidth() / 2 - 40, startYDate, 80, 20, "",
                new PlaceHolderTextField("Ticks"));
        // A negative part counts as unset and leaves the field empty, which matches the -1 stored
        // when a field is cleared.
        if (fDate.getTicks() >= 0) {
            firstDateTicksTextField.setValue("" + fDate.getTicks());
        }
        firstDateTicksTextField.setResponder((string) -> {
            if (string.isEmpty()) {
                // Clearing the field marks this part unset instead of keeping the old number.
                fDate.setTicks(-1);
                return;
            }
            if (!MathUtil.isInteger(string)) {
                return;
            }
            int ticks = Integer.parseInt(string);
            // The value is kept between 0 and the end's ticks. When the end is unset at -1,
            // min(ticks, -1) = -1 and max(0, -1) = 0, so the beginning becomes 0.
            fDate.setTicks(Math.max(0, Math.min(ticks, sDate.getTicks())));
        });
        secondDateTicksTextField = addTextField(getWidth() / 2 - 40, startYDate + 35, 80, 20, "",
                new PlaceHolderTextField("Ticks"));
        if (sDate.getTicks() >= 0) {
            secondDateTicksTextField.setValue("" + sDate.getTicks());
        }
        secondDateTicksTextField.setResponder((string) -> {
            if (string.isEmpty()) {
                sDate.setTicks(-1);
                return;
            }
            if (!MathUtil.isInteger(string)) {
                return;
            }
            int ticks = Integer.parseInt(string);
            // End ticks lie between the beginning's ticks and 24000. Typing 30000 stores 24000,
            // and a value below the beginning stores the beginning.
            sDate.setTicks(Math.max(fDate.getTicks(), Math.min(ticks, 24000)));
        });
        // Minutes
        firstDateMinutesTextField = addTextField(getWidth() / 2 - 125, startYDate, 80, 20, "",
                new PlaceHolderTextField("Minutes"));
        if (fDate.getMinutes() >= 0) {
            firstDateMinutesTextField.setValue("" + fDate.getMinutes());
        }
        firstDateMinutesTextField.setResponder((string) -> {
            if (string.isEmpty()) {
                fDate.setMinutes(-1);
                return;
            }
            if (!MathUtil.isInteger(string)) {
                return;
            }
            int ticks = Integer.parseInt(string);
            // Minutes use the same clamp as the ticks pair: from 0 up to the end's minutes.
            fDate.setMinutes(Math.max(0, Math.min(ticks, sDate.getMinutes())));
        });
        secondDateMinutesTextField = addTextField(getWidth() / 2 - 125, startYDate + 35, 80, 20, "",
                new PlaceHolderTextField("Minutes"));
        if (sDate.getMinutes() >= 0) {
            secondDateMinutesTextField.setValue("" + sDate.getMinutes());
        }
        secondDateMinutesTextField.setResponder((string) -> {
            if (string.isEmpty()) {
                sDate.setMinutes(-1);
                return;
            }
            if (!MathUtil.isInteger(string)) {
                return;
            }
            int ticks = Integer.parseInt(string);
            // End minutes are capped at 1440, the number of minutes in a day, and kept no lower
            // than the beginning's minutes.
            sDate.setMinutes(Math.max(fDate.getMinutes(), Math.min(ticks, 1440)));
        });
        // Day
        firstDateDaysTextField = addTextField(getWidth() / 2 - 40, startYDate, 80, 20, "",
                new PlaceHolderTextField("Day"));
        if (fDate.getDay() >= 0) {
            firstDateDaysTextField.setValue("" + fDate.getDay());
        }
        firstDateDaysTextField.setResponder((string) -> {
            if (string.isEmpty()) {
                fDate.setDay((byte) -1);
                return;
            }
            if (!MathUtil.isInteger(string)) {
                return;
            }
            int day = Integer.parseInt(string);
            // The int is clamped between 0 and the end's day before the narrowing byte cast, so
            // the cast never sees a value outside that range.
            fDate.setDay((byte) Math.max(0, Math.min(day, sDate.getDay())));
        });
        secondDateDaysTextField = addTextField(getWidth() / 2 - 40, startYDate + 35, 80, 20, "",
                new PlaceHolderTextField("Day"));
        if (sDate.getDay() >= 0) {
            secondDateDaysTextField.setValue("" + sDate.getDay());
        }
        secondDateDaysTextField.setResponder((string) -> {
            if (string.isEmpty()) {
                sDate.setDay((byte) -1);
                return;
            }
            if (!MathUtil.isInteger(string)) {
                return;
            }
            int day = Integer.parseInt(string);
            // End day is capped at 31 and kept no lower than the beginning's day.
            sDate.setDay((byte) Math.max(fDate.getDay(), Math.min(day, 31)));
        });
        // Month
        firstDateMonthsTextField = addTextField(getWidth() / 2 + 45, startYDate, 80, 20, "",
                new PlaceHolderTextField("Month"));
        if (fDate.getMonth() >= 0) {
            firstDateMonthsTextField.setValue("" + fDate.getMonth());
        }
        firstDateMonthsTextField.setResponder((string) -> {
            if (string.isEmpty()) {
                fDate.setMonth((byte) -1);
                return;
            }
            if (!MathUtil.isInteger(string)) {
                return;
            }
            int day = Integer.parseInt(string);
            // Unlike the other parts, the beginning month has a floor of 1, with the end's month
            // as its ceiling.
            fDate.setMonth((byte) Math.max(1, Math.min(day, sDate.getMonth())));
        });
        secondDateMonthsTextField = addTextField(getWidth() / 2 + 45, startYDate + 35, 80, 20, "",
                new PlaceHolderTextField("Month"));
        if (sDate.getMonth() >= 0) {
            secondDateMonthsTextField.setValue("" + sDate.getMonth());
        }
        secondDateMonthsTextField.setResponder((string) -> {
            if (string.isEmpty()) {
                sDate.setMonth((byte) -1);
                return;
            }
            if (!MathUtil.isInteger(string)) {
                return;
            }
            int day = Integer.parseInt(string);
            // End month is capped at 12 and kept no lower than the beginning's month.
            sDate.setMonth((byte) Math.max(fDate.getMonth(), Math.min(day, 12)));
        });

        // Clicking only calls onClose, which makes the final pass over the fields and returns to
        // the parent.
        doneButton = addButton(getWidth() / 2 - 50, getHeight() - 25, 100, 20,
                "Save Changes", new WrapperButton(), () -> {
                    onClose();
                });

        // Called last, once every field it toggles exists, so visibility matches the type loaded
        // from the interval.
        updateWidgetStatus();
    }

    private void updateWidgetStatus() {
        // The two branches are exact opposites, so at any moment either the tick pair or the six
        // calendar fields are visible, never both.
        if (spawnInterval.getTimeSpanType() == DateType.MINECRAFT_TICKS) {
            firstDateTicksTextField.setVisible(true);
            secondDateTicksTextField.setVisible(true);
            firstDateMinutesTextField.setVisible(false);
            firstDateDaysTextField.setVisible(false);
            firstDateMonthsTextField.setVisible(false);
            secondDateMinutesTextField.setVisible(false);
            secondDateDaysTextField.setVisible(false);
            secondDateMonthsTextField.setVisible(false);
        } else {
            firstDateTicksTextField.setVisible(false);
            secondDateTicksTextField.setVisible(false);
            firstDateMinutesTextField.setVisible(true);
            firstDateDaysTextField.setVisible(true);
            firstDateMonthsTextField.setVisible(true);
            secondDateMinutesTextField.setVisible(true);
            secondDateDaysTextField.setVisible(true);
            secondDateMonthsTextField.setVisible(true);
        }
    }

    @Override
    public void tick() {
        // Forwards the tick to every text field, hidden ones included; the buttons get none here.
        minSpawnDelayTextField.tick();
        maxSpawnDelayTextField.tick();
        firstDateTicksTextField.tick();
        secondDateTicksTextField.tick();
        firstDateMinutesTextField.tick();
        firstDateDaysTextField.tick();
        firstDateMonthsTextField.tick();
        secondDateMinutesTextField.tick();
        secondDateDaysTextField.tick();
        secondDateMonthsTextField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        // Each delay label is centred 10 pixels above its field.
        RenderSystem.drawCenteredString(this, "Min Delay",
                minSpawnDelayTextField.getX() + minSpawnDelayTextField.getWidth() / 2,
                minSpawnDelayTextField.getY() - 10, -1);
        RenderSystem.drawCenteredString(this, "Max Delay",
                maxSpawnDelayTextField.getX() + maxSpawnDelayTextField.getWidth() / 2,
                maxSpawnDelayTextField.getY() - 10, -1);
        // Beginning and End are placed by the ticks fields' rows, and the calendar fields use
        // those same rows, so the labels fit either mode.
        RenderSystem.drawCenteredString(this, "Beginning", getWidth() / 2, firstDateTicksTextField.getY() - 10, -1);
        RenderSystem.drawCenteredString(this, "End", getWidth() / 2, secondDateTicksTextField.getY() - 10, -1);
        minSpawnDelayTextField.render(this, mouseX, mouseY, partialTicks);
        maxSpawnDelayTextField.render(this, mouseX, mouseY, partialTicks);
        firstDateTicksTextField.render(this, mouseX, mouseY, partialTicks);
        secondDateTicksTextField.render(this, mouseX, mouseY, partialTicks);
        firstDateMinutesTextField.render(this, mouseX, mouseY, partialTicks);
        firstDateDaysTextField.render(this, mouseX, mouseY, partialTicks);
        firstDateMonthsTextField.render(this, mouseX, mouseY, partialTicks);
        secondDateMinutesTextField.render(this, mouseX, mouseY, partialTicks);
        secondDateDaysTextField.render(this, mouseX, mouseY, partialTicks);
        secondDateMonthsTextField.render(this, mouseX, mouseY, partialTicks);
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        // Passes each field's current text to onUpdate, hidden fields included, before control
        // returns to the parent screen given to the constructor.
        minSpawnDelayTextField.onUpdate(minSpawnDelayTextField.getValue());
        maxSpawnDelayTextField.onUpdate(maxSpawnDelayTextField.getValue());
        firstDateTicksTextField.onUpdate(firstDateTicksTextField.getValue());
        secondDateTicksTextField.onUpdate(secondDateTicksTextField.getValue());
        firstDateMinutesTextField.onUpdate(firstDateMinutesTextField.getValue());
        firstDateDaysTextField.onUpdate(firstDateDaysTextField.getValue());
        firstDateMonthsTextField.onUpdate(firstDateMonthsTextField.getValue());
        secondDateMinutesTextField.onUpdate(secondDateMinutesTextField.getValue());
        secondDateDaysTextField.onUpdate(secondDateDaysTextField.getValue());
        secondDateMonthsTextField.onUpdate(secondDateMonthsTextField.getValue());
        ClientHelper.setScreen(screen);
    }

}
