/*
 * Provides a screen for editing a list of VehicleTask objects in place. On close it hands that
 * same list to a TasksReceiver and switches back to the parent screen. Value text fields are
 * created for the largest value count of any task, and `updateWidgetStatus` shows only as many as
 * the selected task needs, titled with its value names. The Add Task button toggles a selecting
 * mode that swaps the task list for a selection list. `addTask` inserts after the current
 * selection and reinitializes so the fields match the tasks.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.screen.interfaces.TasksReceiver;
import com.synotor.trafficsim.client.screen.lists.SelectTaskList;
import com.synotor.trafficsim.client.screen.lists.TasksList;
import com.synotor.trafficsim.client.screen.widget.TitleTextField;
import com.synotor.trafficsim.simulation.pathing.tasks.VehicleTask;

import java.util.ArrayList;
import java.util.List;

public class EditTasksScreen extends WrapperScreen {

    /**
     * -1 means no selection; otherwise this is an index into `tasks`.
     */
    private int selectedTaskIndex = -1;
    private TasksList tasksList;
    /**
     * The screen restored when this one closes.
     */
    private WrapperScreen screen;
    private TasksReceiver tasksReceiver;
    /**
     * Mutated directly by add and remove, and given to the receiver unchanged on close.
     */
    private List<VehicleTask> tasks;
    private List<TitleTextField> taskValueTextFields = new ArrayList<>();
    private WrapperButton customTaskEditorButton;
    private WrapperButton doneButton;
    private WrapperButton addTaskButton;
    private WrapperButton removeTaskButton;
    private SelectTaskList selectTaskList;

    private boolean isSelectingTask = false;

    public EditTasksScreen(WrapperScreen parent, List<VehicleTask> tasks, TasksReceiver tasksReceiver) {
        super("Edit Tasks");
        this.screen = parent;
        this.tasks = tasks;
        this.tasksReceiver = tasksReceiver;
    }

    @Override
    public void initialize() {

        // Runs before the other widgets, since the number of fields depends only on `tasks`.
        reloadValueTextFields();

        customTaskEditorButton = addButton(0, 0, 50, 15, "Edit", new WrapperButton(), () -> {
            if (getCurrentTask() != null)
                getCurrentTask().openCustomEditor(this);
        });

        // The selection list is kept at zero width by `updateWidgetStatus` until selecting mode
        // gives it an x range.
        selectTaskList = (SelectTaskList) addList(20, getHeight() - 70, 50, getWidth() - 50, 15, new SelectTaskList(this));

        tasksList = (TasksList) addList(20, getHeight() - 64, 50, getWidth() - 50, 45, new TasksList(this));
        doneButton = addButton(getWidth() / 2 - 50, getHeight() - 50, 100, 20, "Done", new WrapperButton(), () -> onClose());
        removeTaskButton = addButton(doneButton.getX() + doneButton.getWidth() + 10, doneButton.getY(), 60, 20,
                "Remove", new WrapperButton(), () -> removeSelectedTask());
        addTaskButton = addButton(removeTaskButton.getX() + removeTaskButton.getWidth() + 5, removeTaskButton.getY(),
                60, 20, "Add Task", new WrapperButton(), () -> {
                    // The same button starts and cancels selecting; in selecting mode its label
                    // reads Cancel.
                    isSelectingTask = !isSelectingTask;
                    updateWidgetStatus();
                });

        updateWidgetStatus();
    }

    private void reloadValueTextFields() {
        // Takes the maximum over all tasks. For example, tasks with 1, 3 and 2 values give 3
        // fields, and an empty list gives none.
        int numberValueTextFieldsNeeded = 0;
        for (VehicleTask task : tasks)
            if (task.getNumberValues() > numberValueTextFieldsNeeded)
                numberValueTextFieldsNeeded = task.getNumberValues();

        taskValueTextFields.clear();
        for (int i = 0; i < numberValueTextFieldsNeeded; i++) {
            // The lambda needs an effectively final copy of the loop counter.
            int index = i;
            TitleTextField textField = (TitleTextField) addTextField(0, 0, 50, 14, "", new TitleTextField(""));
            textField.setMaxTextLength(1000);
            // The responder looks up the selected task on each edit, so one field serves whichever
            // task is selected when typing.
            textField.setResponder(string -> {
                VehicleTask vehicleTask = getCurrentTask();
                if (vehicleTask != null)
                    vehicleTask.setValue(index, string);
            });
            taskValueTextFields.add(textField);
        }
    }

    public void updateWidgetStatus() {
        removeTaskButton.setActive(selectedTaskIndex != -1);
        doneButton.setVisible(!isSelectingTask);
        removeTaskButton.setVisible(!isSelectingTask);

        if (isSelectingTask) {
            selectTaskList.setX0(50);
            selectTaskList.setX1(getWidth() - 50);
            addTaskButton.setX((getWidth() - addTaskButton.getWidth()) / 2);
            // In selecting mode the button is centred horizontally and placed 8 px below the
            // selection list.
            addTaskButton.setY(selectTaskList.getY1() + 8);
            addTaskButton.setMessage("Cancel");
        } else {
            // Setting both edges to 0 gives the selection list no width outside selecting mode.
            selectTaskList.setX0(0);
            selectTaskList.setX1(0);
            addTaskButton.setX(removeTaskButton.getX() + removeTaskButton.getWidth() + 5);
            addTaskButton.setY(removeTaskButton.getY());
            addTaskButton.setMessage("Add Task");
        }

        VehicleTask currenTask = getCurrentTask();
        // For example, a selected task with 2 values and 3 fields shows fields 0 and 1 with that
        // task's value names and hides field 2.
        int numberTextFieldsNeeded = currenTask != null ? currenTask.getNumberValues() : 0;
        for (int i = 0; i < taskValueTextFields.size(); i++) {
            TitleTextField textField = taskValueTextFields.get(i);
            boolean textFieldVisible = numberTextFieldsNeeded > i;
            textField.setVisible(textFieldVisible);
            if (textFieldVisible) {
                textField.setTitle(currenTask.getValueName(i));
                // String concatenation turns any value into text, and a null value becomes "null".
                textField.setValue("" + currenTask.getValue(i));
            }
        }

        customTaskEditorButton.setVisible(!isSelectingTask && currenTask != null && currenTask.hasCustomEditor());
    }

    public void addTask(VehicleTask task) {
        isSelectingTask = false;
        // With no selection the task goes to the front. Otherwise it goes right after the selected
        // task, which then moves to the new task: selected 2 inserts at 3 and selects 3.
        if (selectedTaskIndex == -1) {
            tasks.add(0, task);
            selectedTaskIndex = 0;
        } else {
            selectedTaskIndex++;
            tasks.add(selectedTaskIndex, task);
        }
        // The screen is reinitialized rather than only refreshing the list, since the new task may
        // need more value fields than exist.
        reinitialize();
    }

    private void removeSelectedTask() {
        if (selectedTaskIndex == -1)
            return;

        tasks.remove(selectedTaskIndex);
        // Clearing the selection before the status update hides the value fields and the Edit
        // button.
        setSelectedTask(-1);
        tasksList.setSelected(null);
        tasksList.refreshList();
        updateWidgetStatus();
    }

    @Override
    public void tick() {
        // Only the value fields are ticked here.
        for (WrapperTextField textField : taskValueTextFields)
            textField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        // The task list and value fields are drawn only outside selecting mode, and the selection
        // list only inside it.
        if (!isSelectingTask) {
            tasksList.render(mouseX, mouseY, partialTicks);

            for (WrapperTextField textField : taskValueTextFields)
                textField.render(this, mouseX, mouseY, partialTicks);
        } else {
            selectTaskList.render(mouseX, mouseY, partialTicks);
        }

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        // The edited list is handed over before the parent screen is restored.
        tasksReceiver.setTasks(getTasks());
        ClientHelper.setScreen(screen);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape does not close this screen; leaving goes through Done, which calls `onClose` and
        // passes the tasks on.
        return false;
    }

    public List<VehicleTask> getTasks() {
        return tasks;
    }

    public void setSelectedTask(int index) {
        selectedTaskIndex = index;
        // `index` must be -1 or a valid entry index of the task list.
        tasksList.setSelected(index == -1 ? null : tasksList.getEntry(index));
    }

    public int getSelectedTaskIndex() {
        return selectedTaskIndex;
    }

    public VehicleTask getCurrentTask() {
        // Returns null when nothing is selected, which every caller checks.
        return getSelectedTaskIndex() != -1 ? tasks.get(selectedTaskIndex) : null;
    }

    public List<TitleTextField> getTaskValueTextFields() {
        return taskValueTextFields;
    }

    public WrapperButton getCustomTaskEditorButton() {
        return customTaskEditorButton;
    }

}
