/*
 * Map screen for editing one task route: its name, an ordered list of stops, each stop's node
 * position, its first schedule, and a reset of the vehicles on it. Edits change the TaskRoute
 * object in place and set changesMade. onClose uploads the whole route only when that flag is set,
 * then returns to the parent. The selection is an index into the route's mutable stop list, and
 * updateWidgetStatus must run after the selection or relocation mode changes so button states and
 * labels stay in step. The map draws purple lines linking the stops in order and orange lines from
 * block-position task sources to their stop.
 */
package com.synotor.trafficsim.client.screen.simulationmap;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.client.screen.MultiOptionScreen;
import com.synotor.trafficsim.client.screen.lists.TaskRouteList;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.network.packets.PacketResetTaskRouteVehicles;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.BlockPosVehicleTask;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRoute;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRouteSchedule;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRouteStop;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTask;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.List;

public class EditTaskRouteScreen extends SimulationMapScreen {

    private WrapperTextField titleTextField;
    private TaskRouteList taskRouteList;
    private WrapperButton addStopButton;
    private WrapperButton changeStopCoordinatesButton;

    /**
     * True while waiting for a map click that relocates the selected stop. It disables the
     * schedule, reset, done and add-stop buttons, and it turns the relocate button into Cancel.
     */
    private boolean isSelectingCoordinates = false;

    private WrapperButton scheduleButton;
    private WrapperButton resetVehiclesButton;
    private WrapperButton doneButton;

    /**
     * -1 means no stop is selected. getSelectedStop checks this index against the list bounds and
     * returns null outside them.
     */
    private int selectedStopIndex = -1;
    private final TaskRoute taskRoute;
    private final WrapperScreen parent;
    /**
     * Set by every edit made through this screen. onClose reads it to decide whether the route is
     * sent to the server.
     */
    public boolean changesMade = false;

    public EditTaskRouteScreen(WrapperScreen parent, TaskRoute taskRoute) {
        super("Edit Task Route", ClientHelper.getPlayer().blockPosition());
        this.parent = parent;
        this.taskRoute = taskRoute;
        this.showDistricts = false;
    }

    @Override
    public void initialize() {
        super.initialize();

        final int taskRouteListX = 5;
        final int taskRouteListWidth = 130;

        this.titleTextField = this.addTextField(taskRouteListX, 23, taskRouteListWidth, 15,
                "", new WrapperTextField().setFitTextWhenUnfocused(true).setPlaceHolder("Name"));
        // Returns early when the text equals the current path or fails path validation. Typing an
        // invalid or unchanged path therefore neither alters the route nor marks a change.
        this.titleTextField.setResponder(text -> {
            if (text.equals(this.taskRoute.getEntirePath())
                    || !SimpleFolderItem.validateEntirePath(text, SpawningGroup.TITLE_VALIDATOR)) {
                return;
            }

            this.changesMade = true;
            this.taskRoute.setEntirePath(text);

            // Copies the new name and folder into the client's cached folder entry for this route,
            // so the cached title and folder match the renamed route. The cached entry can be
            // null, in which case nothing is copied.
            final FolderEssentialData essentialData = (FolderEssentialData) ClientData.DATA_MANAGER
                    .getGlobalDataEntry(this.taskRoute.getGlobalDataID(), GlobalDataType.TASK_ROUTE);
            if (essentialData != null) {
                essentialData.title = this.taskRoute.getName();
                essentialData.folder = this.taskRoute.getFolder();
            }
        });

        this.titleTextField.setMaxTextLength(200);
        this.titleTextField.setValue(this.taskRoute.getEntirePath());

        this.taskRouteList = this.addList(this.titleTextField.getY2(),
                this.getHeight() - 50,
                taskRouteListX,
                taskRouteListX + taskRouteListWidth,
                40,
                new TaskRouteList(this));
        // The add-stop button runs from the list's horizontal midpoint (5 + 130 / 2 = 70) to the
        // list's getX1().
        int addStopButtonX = taskRouteListX + taskRouteListWidth / 2;
        this.addStopButton = this.addButton(addStopButtonX, this.taskRouteList.getY1(), this.taskRouteList.getX1() - addStopButtonX, 20,
                TextBuilder.of(TextColor.GREEN).text("Add Stop").toMCString(),
                new WrapperButton(),
                () -> this.addStop(new TaskRouteStop(new Vector3i(0, 0, 0))));

        // The relocate button fills the strip from x = 5 up to the add-stop button's x. With the
        // values above, that width is 65.
        this.changeStopCoordinatesButton = this.addButton(taskRouteListX, this.taskRouteList.getY1(),
                this.addStopButton.getX() - taskRouteListX, 20,
                "",
                new WrapperButton(),
                this::toggleRelocation);

        this.doneButton = this.addButton(this.getWidth() - 91, 5, 70, 15,
                "Save & Exit",
                new WrapperButton(),
                this::onClose);

        // Placed 73 px left of the done button: its 70 px width plus a 3 px gap.
        this.scheduleButton = this.addButton(this.doneButton.getX() - 73, this.doneButton.getY(), 70, this.doneButton.getHeight(),
                "Schedule",
                new WrapperButton(),
                () -> {
                    // The flag is set before the schedule editor opens, because that editor may
                    // change the schedule in place.
                    this.changesMade = true;
                    // Only the first schedule is edited. One is created when the route has none,
                    // so that the editor always has a schedule object.
                    if (this.taskRoute.getSchedulesMutable().isEmpty()) {
                        this.taskRoute.getSchedulesMutable().add(new TaskRouteSchedule());
                    }
                    ClientHelper.setScreen(new EditTaskRouteScheduleScreen(this, this.taskRoute.getSchedulesMutable().get(0)));
                });

        this.resetVehiclesButton = this.addButton(this.scheduleButton.getX() - 73, this.doneButton.getY(), 70,
                this.doneButton.getHeight(),
                "",
                new ScaledTextButton(TextBuilder.of(TextColor.YELLOW).text("Reset Vehicles").toMCString()),
                this::askResetVehicles);

        this.updateWidgetStatus();
    }

    @Override
    protected void updateWidgetStatus() {
        super.updateWidgetStatus();
        // Every action button except relocate is disabled while picking, so the only ways out of
        // picking are a map click or Cancel.
        this.scheduleButton.setActive(!this.isSelectingCoordinates);
        this.resetVehiclesButton.setActive(!this.isSelectingCoordinates);
        this.doneButton.setActive(!this.isSelectingCoordinates);
        this.addStopButton.setActive(!this.isSelectingCoordinates);
        // Relocate needs a selection, but it stays enabled during picking, where it acts as
        // Cancel.
        this.changeStopCoordinatesButton.setActive(this.selectedStopIndex != -1);
        this.changeStopCoordinatesButton.setMessage(TextBuilder.of(this.isSelectingCoordinates ? TextColor.RED : TextColor.YELLOW)
                .text(this.isSelectingCoordinates ? "Cancel" : "Relocate").toMCString());
    }

    /**
     * Confirming sends a reset request keyed by the route's global data ID. It does not touch
     * changesMade, because the route itself is not edited.
     */
    private void askResetVehicles() {
        ClientHelper.setScreen(new ConfirmationScreen(this,
                () -> TSNetwork.sendToServer(new PacketResetTaskRouteVehicles(this.taskRoute.getGlobalDataID())),
                new TextBuilder[]{TextBuilder.of("Do you want to remove all vehicles currently driving this route?")})
                .setConfirmTitle(TextBuilder.of(TextColor.YELLOW).text("Remove")));
    }

    private void toggleRelocation() {
        // A second press while picking only cancels picking mode.
        if (this.isSelectingCoordinates) {
            this.isSelectingCoordinates = false;
            this.updateWidgetStatus();
            return;
        }
        // Without a selected stop, neither relocation option is offered.
        TaskRouteStop selectedStop = this.getSelectedStop();
        if (selectedStop == null) return;

        MultiOptionScreen optionScreen = new MultiOptionScreen(this, "Change stop location");
        optionScreen.addOption("Pick node from map", true, () -> {
            this.isSelectingCoordinates = true;
            this.updateWidgetStatus();
        });
        // The callback writes into the captured stop object, so the edit lands on that stop even
        // if the list order changes meanwhile.
        optionScreen.addOption("Exact node coordinates", false, () ->
                ClientHelper.setScreen(new CreateLocationScreen<>(this, selectedStop.getNodePosition(),
                        pos -> {
                            this.changesMade = true;
                            selectedStop.setNodePosition(pos);
                        })));
        ClientHelper.setScreen(optionScreen);
    }

    public void addStop(TaskRouteStop stopToAdd) {
        // Adding is silently ignored once the route has 200 stops.
        if (this.taskRoute.getStopsMutable().size() >= 200) return;

        this.changesMade = true;

        // With no selection, the stop is appended and becomes the selection.
        if (this.selectedStopIndex == -1) {
            this.taskRoute.getStopsMutable().add(stopToAdd);
            this.setSelectedStopIndex(this.taskRoute.getStopsMutable().size() - 1);
        } else {
            // Otherwise the stop is inserted before the selected stop, and the index moves so the
            // same stop stays selected. Example: [A,B,C] with B selected at 1; adding X gives
            // [A,X,B,C], and the selection becomes 2, which is still B.
            this.taskRoute.getStopsMutable().add(this.selectedStopIndex, stopToAdd);
            this.setSelectedStopIndex(this.selectedStopIndex + 1);
        }
        this.taskRouteList.refreshList();
        ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1.f);
    }

    public void moveSelectedStop(int dir) {
        if (this.getSelectedStop() == null) return;

        this.changesMade = true;

        // The target index is clamped to the list range, so a move past either end reinserts the
        // stop where it was. Example: 3 stops, index 2, dir +1 gives clamp(3, 0, 2) = 2.
        // changesMade is still set.
        int newIndex = MathUtil.clamp(this.selectedStopIndex + dir, 0, this.taskRoute.getStopsMutable().size() - 1);
        TaskRouteStop stop = this.taskRoute.getStopsMutable().get(this.selectedStopIndex);
        // The stop is removed before it is re-added. newIndex is at most size-1, which is still a
        // valid insert index after the removal.
        this.taskRoute.getStopsMutable().remove(this.selectedStopIndex);
        this.taskRoute.getStopsMutable().add(newIndex, stop);
        this.taskRouteList.refreshList();
        this.setSelectedStopIndex(newIndex);
    }

    public void removeSelectedStop() {
        if (this.getSelectedStop() == null) return;

        this.changesMade = true;

        this.taskRoute.getStopsMutable().remove(this.selectedStopIndex);
        // The selection is cleared after removal, so no neighbouring stop becomes selected
        // implicitly.
        this.setSelectedStopIndex(-1);
        this.taskRouteList.refreshList();
    }

    public void addVehicleTask(TaskRouteStop routeStop, VehicleTask.Type type) {
        // Each stop can hold at most getTaskLimit() tasks, which is 5. Further adds are ignored
        // without a sound.
        if (routeStop.getTasksMutable().size() >= this.getTaskLimit()) return;

        routeStop.getTasksMutable().add(type.createInstance());
        this.changesMade = true;
        ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1.f);
    }

    public int getTaskLimit() {
        return 5;
    }

    private void trySelectCoordinatesAt(double mouseX, double mouseY) {
        // The mouse position is converted to map coordinates and floored to block columns. A map x
        // of -3.2 becomes block -4, not -3.
        int blockX = MathHelper.floor(this.getMapX(mouseX));
        int blockZ = MathHelper.floor(this.getMapZ(mouseY));

        Integer blockY = null;
        // Linear scan of all simulation nodes for the first one in this X/Z column. It supplies
        // the Y value, since the map shows only X and Z.
        for (Node node : ClientData.DATA_MANAGER.sharedSimulationData.getData().getAllNodes().values()) {
            if (node.getX() == blockX && node.getZ() == blockZ) {
                blockY = node.getY();
                break;
            }
        }
        // When no node is in the column, picking mode stays on so the user can click again.
        if (blockY == null) return;

        TaskRouteStop stop = this.getSelectedStop();
        if (stop != null) {
            this.changesMade = true;
            stop.setNodePosition(new Vector3i(blockX, blockY, blockZ));
            ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1.f);
        }

        // Picking ends here even if no stop was selected, so the mode cannot stick on.
        this.isSelectingCoordinates = false;
        this.updateWidgetStatus();
    }

    @Override
    public void tick() {
        super.tick();
        this.titleTextField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Map, task lines and stop lines are drawn first. The z+1 translate then puts the list,
        // text field and widgets above them, and it is undone at the end.
        this.renderBackground();
        this.renderSimulationMapScreen(mouseX, mouseY, partialTicks);
        this.renderTaskConnectionLines();
        this.renderStopLinesOrdered();

        RenderSystem.translate(this, 0, 0, 1);

        this.taskRouteList.render(mouseX, mouseY, partialTicks);
        this.titleTextField.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);

        RenderSystem.translate(this, 0, 0, -1);
    }

    // Render lines between stops in order.
    private void renderStopLinesOrdered() {
        // Fewer than two stops give no segment, so nothing is drawn.
        if (this.taskRoute.getStopsMutable().size() <= 1) return;
        RenderSystem.LINES.begin(this, RenderMode.COLOR);

        Vector3i lastPos = null;
        for (TaskRouteStop routeStop : this.taskRoute.getStopsMutable()) {
            if (lastPos == null) {
                lastPos = routeStop.getNodePosition();
                continue;
            }
            // Each segment joins the previous stop's node to this one. The +0.5 aims at the block
            // centre, and the purple colour is shifted by -0.2.
            RenderSystem.LINES.draw(
                    this,
                    RenderMode.COLOR,
                    new Vector3d(this.getRenderX(lastPos.getX() + 0.5), this.getRenderY(lastPos.getZ() + 0.5), 0),
                    new Vector3d(this.getRenderX(routeStop.getNodePosition().getX() + 0.5), this.getRenderY(routeStop.getNodePosition().getZ() + 0.5), 0),
                    RenderProperties.of(TSColors.PURPLE.add(-0.2f)));

            lastPos = routeStop.getNodePosition();
        }

        RenderSystem.LINES.end(this, RenderMode.COLOR);
    }

    // Render lines between stops and positions of sources (for block pos vehicle task)
    private void renderTaskConnectionLines() {
        RenderSystem.LINES.begin(this, RenderMode.COLOR);

        // The loop begins at index 1, so the first stop's tasks draw no connection lines.
        for (int i = 1; i < this.taskRoute.getStopsMutable().size(); i++) {
            TaskRouteStop routeStop = this.taskRoute.getStopsMutable().get(i);
            for (VehicleTask task : routeStop.getTasksMutable()) {
                if (!(task instanceof BlockPosVehicleTask blockPosVehicleTask)) continue;

                // Each key maps to a list of positions. One orange line is drawn from each
                // position to the stop's node centre.
                for (String key : blockPosVehicleTask.getBlockPositionMapMutable().keySet()) {
                    for (BlockPos blockPos : blockPosVehicleTask.getBlockPositionMapMutable().get(key)) {
                        RenderSystem.LINES.draw(
                                this,
                                RenderMode.COLOR,
                                new Vector3d(this.getRenderX(blockPos.getX() + 0.5), this.getRenderY(blockPos.getZ() + 0.5), 0),
                                new Vector3d(this.getRenderX(routeStop.getNodePosition().getX() + 0.5), this.getRenderY(routeStop.getNodePosition().getZ() + 0.5), 0),
                                RenderProperties.of(TSColors.ORANGE));
                    }
                }
            }
        }

        RenderSystem.LINES.end(this, RenderMode.COLOR);
    }

    @Override
    protected Color4f getNodeColor(Node node) {
        // The selected stop is checked first, so its node shows emerald green even when other
        // stops share that node. Nodes of other stops show purple, and all other nodes keep the
        // inherited colour. Matching uses the stop position's equals against the node.
        TaskRouteStop selectedStop = this.getSelectedStop();
        if (selectedStop != null
                && selectedStop.getNodePosition().equals(node)) {
            return TSColors.EMERALD_GREEN;
        }
        for (TaskRouteStop routeStop : this.taskRoute.getStopsMutable()) {
            if (routeStop.getNodePosition().equals(node)) {
                return TSColors.PURPLE;
            }
        }
        return super.getNodeColor(node);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click counts as handled if a widget took it or it lies inside the list rectangle. Map
        // clicks return false and are handled on release.
        if (!super.mouseClicked(mouseX, mouseY, button)
                && !this.isMouseClickOnList(mouseX, mouseY)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (super.mouseScrolled(mouseX, mouseY, delta)) {
            return true;
        }
        // Scrolls not taken by widgets go to the map, and the event always reports as handled.
        this.doMapScroll(mouseX, mouseY, delta);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Whether the list owns a drag depends on where the press started, not the current
        // position. Scrolling the list by dragging therefore never pans the map.
        if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY)
                || this.isMouseClickOnList(this.lastMouseClickLocation.x, this.lastMouseClickLocation.y)) {
            return true;
        }

        this.doMapDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (super.mouseReleased(mouseX, mouseY, button)
                || this.isMouseClickOnList(mouseX, mouseY)) {
            return true;
        }
        // A release more than 1 px from the press point counts as a drag and picks nothing.
        // Example: press at (100,100) and release at (101,101) is about 1.41 px away, so it is
        // ignored.
        if (this.lastMouseClickLocation != null && this.lastMouseClickLocation.distanceTo(mouseX, mouseY, 0) > 1) {
            return false;
        }

        if (this.isSelectingCoordinates) {
            this.trySelectCoordinatesAt(mouseX, mouseY);
        }

        return false;
    }

    /**
     * Hit test against the list's rectangle, from (x0, y0) with its width and height.
     */
    private boolean isMouseClickOnList(double mouseX, double mouseY) {
        return MathUtil.isPointInRectangle(mouseX, mouseY, this.taskRouteList.getX0(), this.taskRouteList.getY0(),
                this.taskRouteList.getWidth(), this.taskRouteList.getHeight());
    }

    @Override
    public void onClose() {
        if (this.changesMade) {
            // Sends the whole route only when something was edited. Leaving without changes sends
            // nothing.
            TSNetwork.sendToServer(new PacketGlobalData.Send(this.taskRoute, -1));
        }
        ClientHelper.setScreen(this.parent);
    }

    public void setSelectedStopIndex(int selectedStopIndex) {
        this.selectedStopIndex = selectedStopIndex;
        // Refreshes the widgets so relocate's enabled state follows the new selection.
        this.updateWidgetStatus();
    }

    public int getSelectedStopIndex() {
        return selectedStopIndex;
    }

    public TaskRouteStop getSelectedStop() {
        // Returns null both for -1 and for an index that no longer fits the stop list.
        if (this.selectedStopIndex < 0 || this.selectedStopIndex >= this.taskRoute.getStopsMutable().size()) {
            return null;
        }
        return this.taskRoute.getStopsMutable().get(this.selectedStopIndex);
    }

    public TaskRoute getTaskRoute() {
        return taskRoute;
    }

    public boolean isSelectingCoordinates() {
        return isSelectingCoordinates;
    }
}
