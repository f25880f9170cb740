/*
 * Lets the user edit a District that belongs to a DistrictPlannerScreen: its path name, color,
 * area shapes and list of DistrictIntervals. Every edit first calls onChange, which marks the
 * district unsaved on the planner, and then changes the District object directly. Shape edits
 * switch back to the planner and give it a callback. Drawn polygons go through startZoning, and
 * picking an existing shape goes through a MouseInputReceiver. The callback sets the planner's
 * editor list state back to 0 and stores the new area. The selected interval is an index into the
 * district's interval list, with -1 meaning none, and updateWidgetStatus enables buttons from it.
 */
package com.synotor.trafficsim.client.screen.simulationmap;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.EnterColorScreen;
import com.synotor.trafficsim.client.screen.lists.TimeSpanList;
import com.synotor.trafficsim.simulation.districts.District;
import com.synotor.trafficsim.simulation.districts.DistrictArea;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DistrictInterval;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class EditDistrictScreen extends WrapperScreen {

    private WrapperTextField nameTextField;
    private WrapperButton redefineShapeButton, addShapeButton, removeShapeButton, cutShapeButton;
    private WrapperButton colorButton;

    private TimeSpanList districtIntervalList;
    private WrapperButton addDistrictIntervalButton, editDistrictIntervalButton, removeDistrictIntervalButton;
    /**
     * Index into district.getDistrictIntervals(), or -1 when nothing is selected.
     */
    private int selectedDistrictIntervalIndex;

    private DistrictPlannerScreen screen;

    private District district;

    public EditDistrictScreen(DistrictPlannerScreen screen, District district) {
        super("Edit District");

        selectedDistrictIntervalIndex = -1;

        this.screen = screen;

        this.district = district;
    }

    @Override
    public void initialize() {
        // The list widget is rebuilt here, so any earlier index is dropped.
        selectedDistrictIntervalIndex = -1;

        int currentY = 30;

        nameTextField = addTextField((getWidth() - 210) / 2, currentY, 210, 20, "", new WrapperTextField().setTitle("Name"));
        nameTextField.setResponder(text -> {
            // Text equal to the current path is not a change, and invalid paths are ignored, so
            // only a valid new name marks the district unsaved and is stored.
            if (text.equals(district.getEntirePath())) return;

            if (!SimpleFolderItem.validateEntirePath(text, District.NAME_VALIDATOR)) return;

            onChange();

            district.setEntirePath(text);
        });
        nameTextField.setMaxTextLength(30);
        nameTextField.setValue(district.getEntirePath());
        currentY += nameTextField.getHeight() + 15;

        colorButton = addButton(nameTextField.getX(), nameTextField.getY2() + 5,
                20, 20,
                "",
                screen.createIconButton(6, "Change color"),
                () -> ClientHelper.setScreen(new EnterColorScreen("District Color", this, false, color -> {
                    onChange();
                    this.district.setColor(color);
                }).withColor(this.district.getColor()))
        );

        redefineShapeButton = addButton(colorButton.getX2() + 5, colorButton.getY(),
                20, 20,
                "",
                screen.createIconButton(4, "Redefine existing area"),
                () -> redefineShape()
        );

        addShapeButton = addButton(redefineShapeButton.getX2() + 5, redefineShapeButton.getY(),
                20, 20,
                "",
                screen.createIconButton(9, "Add new area"),
                () -> addShape()
        );

        removeShapeButton = addButton(addShapeButton.getX2() + 5, addShapeButton.getY(),
                20, 20,
                "",
                screen.createIconButton(8, "Remove existing area"),
                () -> removeShape()
        );

        cutShapeButton = addButton(removeShapeButton.getX2() + 5, removeShapeButton.getY(),
                20, 20,
                "",
                screen.createIconButton(10, "Cut existing area"),
                () -> cutShape()
        );

        // Each row of widgets moves currentY down, so the interval list starts below the icon
        // buttons.
        currentY += redefineShapeButton.getHeight() + 13;

        districtIntervalList = addList(currentY, getHeight() - 30,
                nameTextField.getX(), nameTextField.getX2(), 30,
                new TimeSpanList(this,
                        () -> {
                            // The list takes TimeSpans, so the intervals are copied into a fresh
                            // list each time it refreshes.
                            List<TimeSpan> timeSpans = new ArrayList<>();
                            for (DistrictInterval districtInterval : district.getDistrictIntervals()) {
                                timeSpans.add(districtInterval);
                            }
                            return timeSpans;
                        },
                        span -> district.getDistrictIntervals().indexOf(span) == selectedDistrictIntervalIndex,
                        index -> setSelectedDistrictInterval(selectedDistrictIntervalIndex != index ? index : -1)
                )
        );
        currentY += districtIntervalList.getHeight() + 3;

        removeDistrictIntervalButton = addButton(districtIntervalList.getX1() - 60, districtIntervalList.getY1() + 3,
                60, 20,
                "Remove",
                new WrapperButton(),
                () -> {
                    if (selectedDistrictIntervalIndex == -1) return;

                    // The index is captured when Remove is pressed, so the confirmation removes
                    // that interval even if the selection changes before the user confirms.
                    final int districtIndex = selectedDistrictIntervalIndex;
                    ClientHelper.setScreen(new ConfirmationScreen(this, () -> removeCurrentDistrictInterval(districtIndex),
                            TextBuilder.of(TextColor.RED).text("Do you want to remove this interval?")
                    ).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
                }
        );

        addDistrictIntervalButton = addButton(removeDistrictIntervalButton.getX() - 40 - 3, removeDistrictIntervalButton.getY(),
                40, 20,
                "Add",
                new WrapperButton(),
                () -> addDistrictInterval()
        );

        editDistrictIntervalButton = addButton(districtIntervalList.getX0(), addDistrictIntervalButton.getY(),
                40, 20,
                "Edit",
                new WrapperButton(),
                () -> editCurrentDistrictInterval()
        );

        updateWidgetStatus();
    }

    private void updateWidgetStatus() {
        // Remove Shape needs more than one area, so this button can never take away a district's
        // last shape.
        removeShapeButton.setActive(district.getArea().getAllAreas().size() > 1);

        editDistrictIntervalButton.setActive(selectedDistrictIntervalIndex != -1);
        removeDistrictIntervalButton.setActive(selectedDistrictIntervalIndex != -1);
    }

    private void addDistrictInterval() {
        onChange();

        // A new interval spans ticks 0 to 24000 and is added at the end of the list; the selection
        // is cleared and the list is rebuilt to show it.
        DistrictInterval districtInterval = new DistrictInterval();
        districtInterval.getFirstDate().setTicks(0);
        districtInterval.getSecondDate().setTicks(24000);
        district.getDistrictIntervals().add(districtInterval);

        setSelectedDistrictInterval(-1);
        districtIntervalList.refreshList();
        updateWidgetStatus();
    }

    private void editCurrentDistrictInterval() {
        if (selectedDistrictIntervalIndex == -1) return;
        // The interval screen changes the interval in place, so the district is marked unsaved
        // before it opens.
        onChange();
        ClientHelper.setScreen(new EditDistrictIntervalScreen(this, district.getDistrictIntervals().get(selectedDistrictIntervalIndex)));
        setSelectedDistrictInterval(-1);
    }

    private void removeCurrentDistrictInterval(int districtIntervalIndex) {
        // The captured index is checked again because the list may have changed between pressing
        // Remove and confirming.
        if (districtIntervalIndex < 0 || districtIntervalIndex >= district.getDistrictIntervals().size())
            return;

        onChange();

        district.getDistrictIntervals().remove(districtIntervalIndex);

        setSelectedDistrictInterval(-1);
        districtIntervalList.refreshList();
        updateWidgetStatus();
    }

    private void redefineShape() {
        onChange();

        ClientHelper.setScreen(screen);
        // The planner's editor list state is -1 while drawing and goes back to 0 in the callback
        // whether or not drawing completed; only a completed polygon replaces the whole area.
        screen.setEditorListState(-1);
        screen.startZoning(((handler, completed) -> {
            screen.setEditorListState(0);

            if (!completed) return;

            district.setArea(new DistrictArea(DistrictArea.verticesToArea(handler.getPoints())));
        }), district.getColor());
    }

    private void addShape() {
        onChange();

        ClientHelper.setScreen(screen);
        screen.setEditorListState(-1);
        screen.startZoning(((handler, completed) -> {
            screen.setEditorListState(0);

            if (!completed) return;

            // addArea returns a new combined DistrictArea, which must be stored back with setArea.
            DistrictArea newDistrictArea = district.getArea().addArea(DistrictArea.verticesToArea(handler.getPoints()));
            district.setArea(newDistrictArea);
        }), district.getColor());
    }

    private void removeShape() {
        onChange();

        ClientHelper.setScreen(screen);

        List<TextBuilder> instructions = new ArrayList<>();
        instructions.add(TextBuilder.of(TextColor.YELLOW)
                .text("Left-Click to remove isolated shape"));
        instructions.add(TextBuilder.of(TextColor.YELLOW)
                .text("Right-Click to cancel"));

        screen.setEditorListState(-1);
        // Here the user clicks an existing shape instead of drawing one; the clicked area is
        // subtracted from the district.
        screen.setMouseInputReceiver(shapeMouseInputReceiver((district, area) -> {
            screen.setEditorListState(0);

            DistrictArea newDistrictArea = district.getArea().subtractArea(area);
            // If the result would be empty, the old area is kept, so a district never ends up with
            // no area.
            if (newDistrictArea.isEmpty()) return;

            district.setArea(newDistrictArea);
        }, instructions, true));
    }

    private void cutShape() {
        onChange();

        ClientHelper.setScreen(screen);
        screen.setEditorListState(-1);
        screen.startZoning(((handler, completed) -> {
            screen.setEditorListState(0);

            if (!completed) {
                return;
            }

            // The drawn polygon is cut out of the existing area, and an empty result is rejected
            // the same way as in removeShape.
            DistrictArea newDistrictArea = district.getArea().subtractArea(DistrictArea.verticesToArea(handler.getPoints()));

            if (newDistrictArea.isEmpty()) return;

            district.setArea(newDistrictArea);
        }), district.getColor());
    }

    /**
     * Builds a one-shot click handler for the planner. A right click cancels, and a left click on
     * one of this district's own shapes passes that shape to shapeConsumer.
     */
    private DistrictPlannerScreen.MouseInputReceiver shapeMouseInputReceiver(BiConsumer<District, Area> shapeConsumer, List<TextBuilder> instructions, boolean allowDragging) {
        return new DistrictPlannerScreen.MouseInputReceiver() {

            @Override
            boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
                // Mouse button 1 is the right button: it clears the receiver and returns to this
                // screen without touching the area.
                if (mouseButton == 1) {
                    screen.setMouseInputReceiver(null);
                    ClientHelper.setScreen(EditDistrictScreen.this);
                    return true;
                }

                // Clicks on another district or on empty space are consumed but ignored, and the
                // receiver stays active.
                int clickedId = screen.getDistrictAt(mouseX, mouseY);
                if (clickedId == district.getId()) {
                    screen.setMouseInputReceiver(null);
                    // Screen Y maps to map Z, and the first area that contains the clicked point
                    // is the one passed on.
                    double mapX = screen.getMapX(mouseX);
                    double mapZ = screen.getMapZ(mouseY);

                    List<Area> allAreas = district.getArea().getAllAreas();
                    for (Area area : allAreas) {
                        if (area.contains(mapX, mapZ)) {
                            shapeConsumer.accept(district, area);
                            break;
                        }
                    }
                }
                return true;
            }

            @Override
            boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
                // When dragging is allowed this returns false and leaves the drag unhandled by
                // this receiver; otherwise the drag is consumed.
                return !allowDragging;
            }

            @Override
            List<TextBuilder> getInstructions() {
                return instructions;
            }
        };
    }

    @Override
    public void tick() {
        nameTextField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        nameTextField.render(this, mouseX, mouseY, partialTicks);

        districtIntervalList.render(mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    public void setSelectedDistrictInterval(int index) {
        this.selectedDistrictIntervalIndex = index;
        updateWidgetStatus();
    }

    private void onChange() {
        // Every edit path calls this before it changes the district, so the planner knows the
        // district needs saving.
        screen.setDistrictUnsaved(district);
    }

    @Override
    public void onClose() {
        // Closing returns to the planner instead of a generic parent, because this screen is
        // always opened from it.
        ClientHelper.setScreen(screen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
