/*
 * Shows each stop of the task route edited in EditTaskRouteScreen as one list row. A row holds a
 * vertical route line with a stop marker and the stop's node name and position. Every stop after
 * the first also gets two rows of task icons, leading and ending, each ending in a "+" slot while
 * below the task limit. The list's render stores the mouse position for entries, whose own render
 * gets only coordinates. Entry render records where the icon rows start, and getMouseOverTask
 * hit-tests against those positions, so clicks match what was last drawn. Clicks select the stop
 * first, then act through the screen: moving, copying or removing stops, or opening screens to add
 * or edit tasks.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.MultiOptionScreen;
import com.synotor.trafficsim.client.screen.simulationmap.EditTaskRouteScreen;
import com.synotor.trafficsim.client.screen.simulationmap.EditVehicleTaskScreen;
import com.synotor.trafficsim.client.screen.simulationmap.SimulationMapScreen;
import com.synotor.trafficsim.event.OnClientTick;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRouteStop;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTask;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.List;

public class TaskRouteList extends TSScreenList
{
    private EditTaskRouteScreen screen;
    /**
     * Last mouse position given to render; entry render and its hover checks read it because entry
     * render receives no mouse arguments.
     */
    private int mouseX;
    private int mouseY;

    public TaskRouteList(EditTaskRouteScreen screen)
    {
        super(screen);
        this.screen = screen;
    }

    @Override
    public void refreshList()
    {
        clearEntries();

        // One entry per stop, carrying its position in the stop list; entries compare that
        // position with the screen's selected stop index, so the list must be rebuilt after stops
        // are reordered, added or removed.
        for(int i = 0; i < this.screen.getTaskRoute().getStopsMutable().size(); i++)
            this.addEntry(new TaskRouteListEntry(this.screen.getTaskRoute().getStopsMutable().get(i), i));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        this.mouseX = mouseX;
        this.mouseY = mouseY;

        this.renderDefaultTransparentBackground();

        // Highlights the row whose stop is the very object the screen holds as selected, compared
        // by reference rather than equals.
        this.renderSelection((entry, index) ->
        {
            TaskRouteStop stop = TaskRouteList.this.screen.getSelectedStop();
            return stop == ((TaskRouteListEntry) entry).routeStop;
        });

        super.render(mouseX, mouseY, partialTicks);
    }

    public class TaskRouteListEntry extends MovableListEntry
    {
        private final TaskRouteStop routeStop;
        /**
         * Position in the stop list at the last refresh; 0 marks the first stop, which gets no
         * task rows and no task hit-testing.
         */
        private final int index;
        private final float taskIconSize;

        /* runtime */
        private float taskIconsStartX;
        /**
         * Set by render only for stops after the first and read by getMouseOverTask, so task hit
         * areas follow the latest frame; the leading row sits 4 below the entry top, the ending
         * row 16 below.
         */
        private float taskIconsStartYLeading;
        private float taskIconsStartYEnding;

        public TaskRouteListEntry(TaskRouteStop routeStop, int index)
        {
            super(12f);
            this.routeStop = routeStop;
            this.index = index;
            this.taskIconSize = 8;
        }

        @Override
        public void render(int y, int x)
        {
            // Skips rows not fully inside the list area: either the row bottom passes the list
            // bottom or the row top lies above the list top.
            if (TaskRouteList.this.getY0() + TaskRouteList.this.getHeight() < y + TaskRouteList.this.getItemHeight() || y < TaskRouteList.this.getY0())
                return;

            /*
             * Render entry properties
             */
            float stopIconScale = 1f;
            // A stop with tasks gets a marker 1.3 times larger.
            if (!this.routeStop.getTasksMutable().isEmpty())
                stopIconScale = 1.3f;

            float stopIconSize = TaskRouteList.this.getItemHeight() * (0.18f * stopIconScale);
            float lineWidth = TaskRouteList.this.getItemHeight() * 0.18f * 0.4f;
            float stopCoreSize = lineWidth * (0.18f * stopIconScale / 0.18f);
            float lineX = x + 4;

            RenderSystem.QUADS.begin(TaskRouteList.this.screen, RenderMode.COLOR);
            RenderSystem.QUADS.draw(TaskRouteList.this.screen, RenderMode.COLOR, RenderProperties.of(TSColors.BABY_BLUE.add(-0.2f)), RenderUtil.quadVertices(lineX, y, lineWidth, TaskRouteList.this.getItemHeight()));

            // Centers the marker on the line horizontally and puts its bottom on the row's bottom
            // edge.
            float stopIconX = lineX - (stopIconSize - lineWidth) / 2;
            float stopIconY = y + (TaskRouteList.this.getItemHeight() - stopIconSize);

            RenderSystem.QUADS.draw(TaskRouteList.this.screen, RenderMode.COLOR, RenderProperties.of(TSColors.OCEAN_BLUE), RenderUtil.quadVertices(stopIconX, stopIconY, stopIconSize, stopIconSize));
            RenderSystem.QUADS.draw(TaskRouteList.this.screen, RenderMode.COLOR, RenderProperties.of(TSColors.BLACK), RenderUtil.quadVertices(stopIconX + (stopIconSize - stopCoreSize) / 2, stopIconY + (stopIconSize - stopCoreSize) / 2, stopCoreSize, stopCoreSize));
            RenderSystem.QUADS.end(TaskRouteList.this.screen, RenderMode.COLOR);

            if (this.index > 0)
            {
                // Leading icons start 2 right of taskX and span y+4 to y+12, so the connector at
                // y+8 meets their middle; ending icons span y+16 to y+24, and their connector at
                // y+20 runs from the marker center.
                float taskX = stopIconX + stopIconSize + 4;
                this.taskIconsStartX = taskX + 2;
                this.taskIconsStartYLeading = y + 4;
                this.taskIconsStartYEnding = y + 16;

                RenderSystem.LINES.begin(TaskRouteList.this.screen, RenderMode.COLOR);
                RenderSystem.LINES.draw(TaskRouteList.this.screen, RenderMode.COLOR, new Vector3d(lineX + lineWidth / 2, y + 8, 1.0), new Vector3d(taskX, y + 8, 1.0), RenderProperties.of(TSColors.WHITE));
                RenderSystem.LINES.draw(TaskRouteList.this.screen, RenderMode.COLOR, new Vector3d(stopIconX + stopIconSize / 2, stopIconY + stopIconSize / 2, 1.0), new Vector3d(taskX - 4, y + 20, 1.0), RenderProperties.of(TSColors.WHITE));
                RenderSystem.LINES.draw(TaskRouteList.this.screen, RenderMode.COLOR, new Vector3d(taskX - 4, y + 20, 1.0), new Vector3d(taskX, y + 20, 1.0), RenderProperties.of(TSColors.WHITE));
                RenderSystem.LINES.end(TaskRouteList.this.screen, RenderMode.COLOR);

                // Computed once and shared by both rows; the codes -2 and -3 let each row light
                // only its own "+" slot.
                int mouseOverTaskIndex = this.getMouseOverTask(TaskRouteList.this.mouseX, TaskRouteList.this.mouseY);

                this.renderTaskIcons(this.taskIconsStartYLeading, true, mouseOverTaskIndex);
                this.renderTaskIcons(this.taskIconsStartYEnding, false, mouseOverTaskIndex);
            }

            /*
             * Render text
             */
            if (TaskRouteList.this.screen.getSelectedStopIndex() != this.index || !TaskRouteList.this.screen.isSelectingCoordinates() || OnClientTick.isInInterval(20))
            {
                // The text is always drawn, except for the selected stop while the screen picks
                // coordinates, where it shows only when the tick interval check passes, so it
                // blinks.
                Node nodeAtPosition = ClientData.DATA_MANAGER.sharedSimulationData.getData().getAllNodes().get(this.routeStop.getNodePosition());

                String stopText;
                // With no node at the stop's position, or an unnamed one, only the position is
                // shown.
                if (nodeAtPosition == null || nodeAtPosition.getName().isEmpty())
                    stopText = this.routeStop.getNodePosition().toString();
                else
                    stopText = nodeAtPosition.getName() + " " + this.routeStop.getNodePosition().toString();

                // Auto-scaled and capped at row width minus 15, placed right of the marker and
                // bottom-aligned with the row.
                FontSystem.drawString(TaskRouteList.this.screen, TextBuilder.of(stopText), TextProperties.of().maxWidth(TaskRouteList.this.getRowWidth() - 15).autoScale(stopText), stopIconX + stopIconSize + 2, y + TaskRouteList.this.getItemHeight() - FontSystem.textHeight());
            }

            /*
             * Render handles for moving entry
             */
            this.renderIcons(TaskRouteList.this.screen, TaskRouteList.this, x, y, TaskRouteList.this.mouseX, TaskRouteList.this.mouseY);
        }

        /**
         * Draws one row: each slot below the row's task count shows that task's icon from the
         * icons texture, and a slot beyond it is the "+" button; with a task limit of 4, two tasks
         * give three slots with "+" last, while four tasks give four slots and no "+".
         */
        private void renderTaskIcons(float startY, boolean isLeading, int mouseOverTaskIndex)
        {
            float[] xCoords = this.getTaskIconsX(isLeading);
            List<VehicleTask> tasks = this.routeStop.getTasks(isLeading);

            for (int i = 0; i < xCoords.length; i++)
            {
                // If plus button
                if (i >= tasks.size())
                {
                    // The "+" is highlighted only when the hover code matches this row: -2 for
                    // leading, -3 for ending.
                    boolean isMouseOver = mouseOverTaskIndex == -2 && isLeading || mouseOverTaskIndex == -3 && !isLeading;

                    RenderSystem.QUADS.begin(TaskRouteList.this.screen, RenderMode.COLOR);
                    RenderSystem.QUADS.draw(TaskRouteList.this.screen, RenderMode.COLOR, RenderProperties.of(isMouseOver ? TSColors.EMERALD_GREEN : TSColors.OCEAN_BLUE), RenderUtil.quadVertices(xCoords[i], startY, this.taskIconSize, this.taskIconSize));
                    RenderSystem.QUADS.end(TaskRouteList.this.screen, RenderMode.COLOR);

                    FontSystem.drawString(TaskRouteList.this.screen, TextBuilder.of("+"), TextProperties.of().centered(true), xCoords[i] + this.taskIconSize / 2, startY);

                    continue;
                }

                // Render task
                float[] uv = tasks.get(i).getType().getIconUV();

                RenderSystem.QUADS.begin(TaskRouteList.this.screen, RenderMode.TEXTURE);
                RenderSystem.QUADS.draw(TaskRouteList.this.screen, RenderMode.TEXTURE, RenderProperties.of().texture(SimulationMapScreen.ICONS_TEXTURE), RenderUtil.quadVertices(xCoords[i], startY, this.taskIconSize, this.taskIconSize, uv[0], uv[1], uv[2], uv[3]));
                RenderSystem.QUADS.end(TaskRouteList.this.screen, RenderMode.TEXTURE);

                // Hover codes index the stop's full task list, so the hovered task is fetched from
                // it and compared by reference to this row's task.
                boolean isMouseOver = mouseOverTaskIndex >= 0 && this.routeStop.getTasksMutable().get(mouseOverTaskIndex) == tasks.get(i);
                if (isMouseOver)
                {
                    RenderSystem.QUADS.begin(TaskRouteList.this.screen, RenderMode.TRANSPARENT_COLOR);
                    RenderSystem.QUADS.draw(TaskRouteList.this.screen, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(TSColors.EMERALD_GREEN.withAlpha(0.5f)), RenderUtil.quadVertices(xCoords[i], startY, this.taskIconSize, this.taskIconSize));
                    RenderSystem.QUADS.end(TaskRouteList.this.screen, RenderMode.TRANSPARENT_COLOR);
                }
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button)
        {
            // While the screen picks coordinates, clicks are left unhandled so they are not
            // consumed here.
            if (TaskRouteList.this.screen.isSelectingCoordinates())
                return false;

            int hoveredIcon = this.getMouseOverIcon(mouseX, mouseY);
            int hoveredTask = this.getMouseOverTask(mouseX, mouseY);

            // Unselect
            if (this.index == TaskRouteList.this.screen.getSelectedStopIndex() && hoveredIcon == -1 && hoveredTask == -1)
            {
                TaskRouteList.this.screen.setSelectedStopIndex(-1);
                return true;
            }

            // Selecting happens before any action because the move and remove handlers act on the
            // screen's selected stop, which must be this one.
            TaskRouteList.this.screen.setSelectedStopIndex(this.index);

            if (hoveredTask != -1)
            {
                // Negative codes other than -1 are the "+" slots; -2 adds to the leading row, -3
                // to the ending row.
                if (hoveredTask < 0)
                {
                    this.addTask(hoveredTask == -2);
                }
                else
                {
                    this.editTask(hoveredTask);
                }
            }
            else
            {
                // Icon codes come from the move handles: 0 moves the stop up one place, 1 down, 2
                // inserts a copy, 3 asks for confirmation before removing it.
                if (hoveredIcon == 0)
                    TaskRouteList.this.screen.moveSelectedStop(-1);
                else if (hoveredIcon == 1)
                    TaskRouteList.this.screen.moveSelectedStop(1);
                else if (hoveredIcon == 2)
                    TaskRouteList.this.screen.addStop(this.routeStop.copy());
                else if (hoveredIcon == 3)
                    ClientHelper.setScreen(new ConfirmationScreen(TaskRouteList.this.screen, () ->
                    {
                        TaskRouteList.this.screen.removeSelectedStop();
                        ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1f);
                    }, new TextBuilder[]{TextBuilder.of(TextColor.RED).text("Do you want to remove this stop?")}).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
            }

            return true;
        }

        private void editTask(int index)
        {
            // Marked as changed as soon as the editor opens, whether or not anything is then
            // edited.
            TaskRouteList.this.screen.changesMade = true;

            VehicleTask task = this.routeStop.getTasksMutable().get(index);
            ClientHelper.setScreen(new EditVehicleTaskScreen(TaskRouteList.this.screen, task, () ->
            {
                // Callback handed to the task editor; removes the task at the position captured
                // when the editor opened and plays the removal sound.
                this.routeStop.getTasksMutable().remove(index);
                ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1f);
            }));
        }

        private void addTask(boolean leadingTasks)
        {
            MultiOptionScreen optionScreen = new MultiOptionScreen(TaskRouteList.this.screen, "Choose vehicle task");

            // Only task types whose isLeading matches the clicked row are offered; if none match,
            // no screen opens.
            boolean addedOption = false;
            for (VehicleTask.Type taskType : VehicleTask.Type.values())
            {
                if (taskType.isLeading != leadingTasks)
                    continue;

                optionScreen.addOption(taskType.name, true, () -> TaskRouteList.this.screen.addVehicleTask(this.routeStop, taskType));
                addedOption = true;
            }

            if (!addedOption)
                return;

            ClientHelper.setScreen(optionScreen);
        }

        /**
         * Checks the ending row first, then the leading row. A slot past the row's task count is
         * reported as that row's "+" code.
         */
        private int getMouseOverTask(double mouseX, double mouseY)
        {
            // Returns -1 here or on a miss, -2 or -3 for the leading or ending "+", otherwise the
            // hovered task's index in the stop's full task list.
            if (this.index == 0)
                return -1;

            boolean leading = false;

            // The loop runs at most twice; after the leading pass finds nothing it returns -1.
            while (true)
            {
                float[] taskX = this.getTaskIconsX(leading);

                for (int i = 0; i < taskX.length; i++)
                    if (MathUtil.isPointInRectangle(mouseX, mouseY, taskX[i], leading ? this.taskIconsStartYLeading : this.taskIconsStartYEnding, this.taskIconSize, this.taskIconSize))
                    {
                        // indexOf maps the row position to the full task list, yielding the first
                        // element equal to that task.
                        if (i >= this.routeStop.getTasks(leading).size())
                            return leading ? -2 : -3;
                        else
                            return this.routeStop.getTasksMutable().indexOf(this.routeStop.getTasks(leading).get(i));
                    }

                if (leading)
                    return -1;

                leading = true;
            }
        }

        private float[] getTaskIconsX(boolean leadingTasks)
        {
            // One slot per task plus one for "+", capped at the screen's task limit.
            float[] result = new float[MathUtil.clamp(this.routeStop.getTasks(leadingTasks).size() + 1, 0, TaskRouteList.this.screen.getTaskLimit())];
            float curX = this.taskIconsStartX;
            float gap = 2;

            for (int i = 0; i < result.length; i++)
            {
                // Slots are spaced by icon size plus gap, 10 apart: starting at 20 they fall at
                // 20, 30 and 40.
                result[i] = curX;
                curX += this.taskIconSize + gap;
            }

            return result;
        }
    }
}
