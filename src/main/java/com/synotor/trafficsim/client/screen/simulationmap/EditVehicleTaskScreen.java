/*
 * Editor for a single VehicleTask. It lays out a vertical stack of centred widgets whose content
 * depends on the task's concrete type: a wait task gets a tick field, and an item task gets a
 * container picker and an item-name regex field. Remove and Save & Exit are added for any task.
 * Field responders and the location callback write straight into the task object; this screen
 * sends nothing, so storing the edit is left to the screen that opened it. Button labels come from
 * suppliers that updateWidgetStatus reads at the end of initialize.
 */
package com.synotor.trafficsim.client.screen.simulationmap;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.client.screen.base.TSScreen;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleItemTask;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTask;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTaskWait;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class EditVehicleTaskScreen extends TSScreen {

    /**
     * Keeps a label supplier so updateWidgetStatus can recompute the button text from the task's
     * current state.
     */
    private class TaskButton extends ScaledTextButton {

        private final Supplier<String> titleSupplier;

        public TaskButton(Supplier<String> titleSupplier) {
            super("");
            this.titleSupplier = titleSupplier;
        }
    }

    /**
     * Collected so tick, render and label updates can reach every created widget. Both lists are
     * cleared at the start of initialize so a repeated call does not keep old widgets.
     */
    private List<WrapperTextField> textFields = new ArrayList<>();
    private List<TaskButton> buttons = new ArrayList<>();

    private final Runnable onRemove;
    private final WrapperScreen parent;
    private final VehicleTask task;
    /**
     * Layout cursor: each helper places its widget at (curX, curY), then moves curY down by the
     * widget height plus 5.
     */
    private int curX, curY;
    private int widgetWidth;

    public EditVehicleTaskScreen(WrapperScreen parent, VehicleTask vehicleTask, Runnable onRemove) {
        super("Edit Vehicle Task");
        this.parent = parent;
        this.task = vehicleTask;
        this.onRemove = onRemove;
    }

    @Override
    public void initialize() {
        this.textFields.clear();
        this.buttons.clear();

        this.widgetWidth = 120;
        // Centres the widget column. On a 400 px wide screen, curX = (400 - 120) / 2 = 140.
        this.curX = (this.getWidth() - this.widgetWidth) / 2;
        this.curY = 50;

        if (this.task instanceof VehicleTaskWait taskWait) {
            this.addTextField("Wait time (ticks)", "" + taskWait.getWaitTicks(),
                    text -> {
                        // Non-integer text is ignored and the value is clamped to 0..10000. Typing
                        // 20000 stores 10000.
                        if (MathUtil.isInteger(text)) {
                            taskWait.setWaitTicks(MathUtil.clamp(Integer.parseInt(text), 0, 10000));
                        }
                    });
        } else if (this.task instanceof VehicleItemTask itemTask) {
            this.addButton(() -> {
                        // The label shows the first container position, or the origin when the
                        // list is empty.
                        Vector3i initialPos = itemTask.getContainerPositionsMutable().isEmpty() ?
                                new Vector3i(0, 0, 0) : itemTask.getContainerPositionsMutable().get(0);
                        return "Container: " + initialPos.toString();
                    },
                    () -> {
                        Vector3i initialPos = itemTask.getContainerPositionsMutable().isEmpty() ?
                                new Vector3i(0, 0, 0) : itemTask.getContainerPositionsMutable().get(0);
                        ClientHelper.setScreen(new CreateLocationScreen<>(
                                this,
                                initialPos,
                                pos -> {
                                    // Clearing before adding means the picker always leaves
                                    // exactly one container position, replacing any earlier ones.
                                    itemTask.getContainerPositionsMutable().clear();
                                    itemTask.getContainerPositionsMutable().add(new BlockPos(pos));
                                }).setAllowMapPick(true).setRoundMapPickToBlockPos(true));
                    });

            // The regex text is stored as typed on every change, with no check in this screen.
            this.addTextField("Required item name (RegEx)", itemTask.getItemNameRequirementRegex(),
                    text -> itemTask.setItemNameRequirementRegex(text));
        }

        // Confirming runs onRemove, with the confirmation's parent set to this screen's parent,
        // not to this editor.
        this.addButton(() -> TextBuilder.of(TextColor.RED).text("Remove").toMCString(),
                () -> ClientHelper.setScreen(new ConfirmationScreen(this,
                        () -> onRemove.run(),
                        new TextBuilder[]{TextBuilder.of(TextColor.RED).text("Do you want to remove this vehicle task?")})
                        .setConfirmParent(this.parent)
                        .setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove"))));

        this.addButton(() -> "Save & Exit", this::onClose);

        this.updateWidgetStatus();
    }

    private void addTextField(String title, String initValue, Consumer<String> onChange) {
        final WrapperTextField textField = this.addTextField(this.curX, this.curY, this.widgetWidth, 15,
                "", new WrapperTextField().setTitle(title, 1));
        textField.setValue(initValue);
        textField.setResponder(onChange);
        textField.setMaxTextLength(100);

        // Each text field takes 15 px plus a 5 px gap, so consecutive fields sit 20 px apart.
        this.curY = this.curY + textField.getHeight() + 5;
        this.textFields.add(textField);
    }

    private void addButton(Supplier<String> title, Runnable onPress) {
        final TaskButton button = this.addButton(this.curX, this.curY, this.widgetWidth, 20,
                "",
                new TaskButton(title),
                onPress);

        this.curY = this.curY + button.getHeight() + 5;
        this.buttons.add(button);
    }

    private void updateWidgetStatus() {
        for (TaskButton button : this.buttons) {
            // Labels are re-read from their suppliers. In this class this runs only at the end of
            // initialize.
            button.setScaledText(button.titleSupplier.get());
        }
    }

    @Override
    public void tick() {
        for (WrapperTextField tf : this.textFields) {
            tf.tick();
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        this.renderBackground();

        // Title
        FontSystem.drawString(this,
                TextBuilder.of(this.task.getType().name),
                TextProperties.of().centered(true),
                this.getWidth() / 2, 10);

        for (WrapperTextField tf : this.textFields) {
            tf.render(this, mouseX, mouseY, partialTicks);
        }

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Does not pause the game.
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc does not close this screen, so it is left through Save & Exit or Remove.
        return false;
    }
}
