/*
 * Draws a top-down map of the traffic simulation, with layers that can be toggled and click
 * selection that subclasses can turn on. The first tick asks the server for full simulation data.
 * After that, the inner handler requests vehicle and traffic-light updates on tick countdowns
 * while those layers are shown, and ticks each vehicle. renderSimulationMapScreen stacks
 * districts, roads and nodes, vehicles, traffic lights, the player marker and a focused-vehicle
 * panel, each gated by a flag that an icon button flips. A release counts as a click only within
 * one pixel of the press; it can focus a vehicle, which the camera then follows each tick, or
 * toggle a district.
 */
package com.synotor.trafficsim.client.screen.simulationmap;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.render.RoadSegmentRenderer;
import com.synotor.trafficsim.client.screen.MapScreen;
import com.synotor.trafficsim.client.screen.trafficlights.EditTrafficLightScreen;
import com.synotor.trafficsim.client.screen.widget.TSButton;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketDSTrafficLights;
import com.synotor.trafficsim.network.packets.PacketDSVehicles;
import com.synotor.trafficsim.network.packets.PacketRequestTrafficSimulationData;
import com.synotor.trafficsim.simulation.data.TrafficSimulationData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.districts.District;
import com.synotor.trafficsim.simulation.districts.DistrictArea;
import com.synotor.trafficsim.simulation.districts.SharedSimulationData;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Vector2i;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nullable;

public abstract class SimulationMapScreen extends MapScreen {
    /**
     * Shared icon sheet: the toggle buttons take their UV rectangles from it, and
     * renderPlayerPosition draws the player arrow from its top-left corner.
     */
    public static final WrapperResourceLocation ICONS_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/gui/district_planner_icons.png");
    private SimulationMapIconButton toggleDistrictsButton;
    private SimulationMapIconButton toggleVehiclesButton;
    private SimulationMapIconButton toggleTrafficLightsButton;
    private SimulationMapIconButton togglePlayerPositionButton;
    private SimulationMapIconButton toggleNodesButton;
    private SimulationMapIconButton refreshButton;

    /**
     * Icon button that picks its texture region from iconType on every frame, so the icon follows
     * the current toggle state without any explicit refresh.
     */
    class SimulationMapIconButton extends TSButton {
        private final int iconType;

        public SimulationMapIconButton(int iconType) {
            this.iconType = iconType;
            setBackgroundTexture(SimulationMapScreen.ICONS_TEXTURE);
        }

        @Override
        public void render(int mouseX, int mouseY, float partialTicks) {
            // Select icon
            setupUV();
            // setupUV has to run before the super call so that the base draw uses this frame's UV
            // rectangle.
            super.render(mouseX, mouseY, partialTicks);
        }

        private void setupUV() {
            // Column edges are multiples of 0.078125 in texture space, so icon n spans col(n+1) to
            // col(n+2); for example iconType 2 uses col3 to col4, which is 0.15625 to 0.234375.
            final float col2 = 0.078125f;
            final float col3 = 0.15625f;
            final float col4 = 0.234375f;
            final float col5 = 0.3125f;
            final float col6 = 0.390625f;
            final float col7 = 0.46875f;
            final float col8 = 0.546875f;
            final float col9 = 0.625f;
            final float col10 = 0.703125f;
            final float col11 = 0.78125f;
            final float col12 = 0.859375f;
            final float row3 = 0.109375f;
            final float row4 = 0.1875f;
            // The defaults pick the first column and the upper row; an iconType outside 0 to 10
            // keeps them and shows the districts icon in its off state.
            float u0 = 0.0f;
            float v0 = 0.03125f;
            float u1 = 0.078125f;
            float v1 = 0.109375f;

            if (iconType == 0) {
                // A toggle that is on swaps to the lower row, row3 to row4, which has the same
                // height of 0.078125 as the upper row.
                if (showDistricts) {
                    v0 = row3;
                    v1 = row4;
                }
            }
            else if (iconType == 1) {
                u0 = col2;
                u1 = col3;
                if (showVehicles) {
                    v0 = row3;
                    v1 = row4;
                }
            }
            else if (iconType == 2) {
                u0 = col3;
                u1 = col4;
                if (showTrafficLights) {
                    v0 = row3;
                    v1 = row4;
                }
            }
            else if (iconType == 3) {
                u0 = col4;
                u1 = col5;
                if (showPlayerPosition) {
                    v0 = row3;
                    v1 = row4;
                }
            }
            else if (iconType == 4) {
                // Icon 4 has no on state and always uses the upper row; the same holds for icons
                // 6, 8, 9 and 10.
                u0 = col5;
                u1 = col6;
            }
            else if (iconType == 5) {
                u0 = col6;
                u1 = col7;
                if (showNodes) {
                    v0 = row3;
                    v1 = row4;
                }
            }
            else if (iconType == 6) {
                u0 = col7;
                u1 = col8;
            }
            else if (iconType == 7) {
                u0 = col8;
                u1 = col9;
                // Icon 7 follows the button's own active flag; updateWidgetStatus sets the refresh
                // button inactive after a refresh, so the icon switches rows then.
                if (isActive()) {
                    v0 = row3;
                    v1 = row4;
                }
            }
            else if (iconType == 8) {
                u0 = col9;
                u1 = col10;
            }
            else if (iconType == 9) {
                u0 = col10;
                u1 = col11;
            }
            else if (iconType == 10) {
                u0 = col11;
                u1 = col12;
            }

            setBackgroundUV(u0, v0, u1, v1);
        }
    }

    SimulationMapIconButton createIconButton(int icon, @Nullable String toolTip) {
        return new SimulationMapIconButton(icon);
    }

    // A handler class for rendering and updating simulation related objects
    private class SimulationHandler {
        /**
         * Countdowns in ticks until the next data request; zero means a request goes out on the
         * next tick where the matching layer is shown.
         */
        private int ticksSinceLastVehiclePacket = 0;
        private int ticksSinceLastTrafficLightPacket = 0;

        public SimulationHandler() {

        }

        public void tick() {
            // Request data packets
            if (ticksSinceLastVehiclePacket == 0 && showVehicles) {
                // The countdown is re-armed before sending, so at most one vehicle request goes
                // out per interval; the request is centred on the current map centre with Y fixed
                // at 0.
                ticksSinceLastVehiclePacket = DSVehicle.TICKS_BETWEEN_VEHICLE_PACKETS;
                TSNetwork.sendToServer(new PacketDSVehicles(new BlockPos((int)centerX, 0, (int)centerZ), 30));
            }
            else {
                // The countdown keeps running down while the layer is hidden, so turning vehicles
                // back on sends a request once it reaches zero, which is at once if it has already
                // run out.
                if (ticksSinceLastVehiclePacket > 0)
                    ticksSinceLastVehiclePacket--;
            }

            // Request data packets
            if (ticksSinceLastTrafficLightPacket == 0 && showTrafficLights) {
                // Traffic lights use a fixed 20-tick interval rather than a DSVehicle constant.
                ticksSinceLastTrafficLightPacket = 20;
                TSNetwork.sendToServer(new PacketDSTrafficLights(new BlockPos((int)centerX, 0, (int)centerZ), 300, 30));
            }
            else {
                if (ticksSinceLastTrafficLightPacket > 0)
                    ticksSinceLastTrafficLightPacket--;
            }

            // Tick vehicles
            for(DSVehicle vehicle : new HashSet<>(ClientData.DATA_MANAGER.sharedSimulationData.vehicles.values())) {
                // Vehicles are ticked from a HashSet snapshot of the shared map's values, so the
                // loop does not walk the live collection while vehicles update; they tick even
                // when the vehicle layer is hidden.
                vehicle.tick();
            }
        }

        /**
         * Draws every vehicle with its trailers, then each typed traffic light, but the lights
         * only at zoom 1 or more.
         */
        public void render(WrapperScreen renderer, double mouseX, double mouseY) {
            if (showVehicles) {
                for (DSVehicle vehicle : ClientData.DATA_MANAGER.sharedSimulationData.vehicles.values()) {
                    // A trailer takes the focus colour of the vehicle pulling it, since
                    // getVehicleAt returns the lead vehicle even when the click lands on a
                    // trailer.
                    boolean isFocused = vehicle == focusedVehicle;
                    renderVehicle(renderer, vehicle, isFocused);

                    // Render trailers
                    for (DSVehicle trailer : vehicle.getTrailers()) {
                        renderVehicle(renderer, trailer, isFocused);
                    }
                }
            }

            // Render Traffic Lights
            if (showTrafficLights && zoom >= 1) {
                for (TrafficLight trafficLight : ClientData.DATA_MANAGER.sharedSimulationData.trafficLights.values()) {
                    // Lights without a type have no displays to lay out, so they are skipped.
                    if (trafficLight.getType() == null)
                        continue;

                    // Each light fills one block cell, from (x, z) to (x + 1, z + 1), converted to
                    // screen coordinates; the cell's screen width and height size the display
                    // layout.
                    float rx0 = getRenderX(trafficLight.getX());
                    float rz0 = getRenderY(trafficLight.getZ());
                    float rx1 = getRenderX(trafficLight.getX() + 1);
                    float rz1 = getRenderY(trafficLight.getZ() + 1);

                    EditTrafficLightScreen.renderFlatTrafficLight(renderer,
                        EditTrafficLightScreen.calculateDisplayRenderPositions(rx0, rz0,
                                rx1 - rx0,
                                rz1 - rz0, new ArrayList<>(trafficLight.getType().getDisplays())), trafficLight.getType(),
                                trafficLight.getCanvasMap(), trafficLight.getStoredState(), ClientHelper.getPartialTicks());
                }
            }
        }

        /**
         * Culls by the vehicle's raw location, then draws a rectangle centred on its interpolated
         * location and turned by its yaw, with the length along X and the width along Z.
         */
        private void renderVehicle(Renderer renderer, DSVehicle vehicle, boolean isFocused) {
            if (!shouldRender((float) vehicle.getLocation().getX(), (float) vehicle.getLocation().getZ()))
                return;

            Location loc = vehicle.getLerpLocation();
            VehicleType type = vehicle.getVehicleType();
            if (type == null) return;
            // For a vehicle 4 long and 2 wide at x = 10, z = 5, the map rectangle runs from x 8 to
            // 12 and from z 4 to 6 before conversion to screen space.
            float rx0 = getRenderX(loc.getX() - type.length / 2d);
            float rz0 = getRenderY(loc.getZ() - type.width / 2d);
            float rx1 = getRenderX(loc.getX() + type.length / 2d);
            float rz1 = getRenderY(loc.getZ() + type.width / 2d);

            // Render the vehicle
            float rotation = loc.getYaw();
            // Rotates about the rectangle's screen centre: move the origin there, rotate, then
            // move back.
            RenderSystem.translate(renderer, rx0 + (rx1 - rx0) / 2f, rz0 + (rz1 - rz0) / 2f, 0);
            RenderSystem.rotateDegreesZ(renderer, rotation);
            RenderSystem.translate(renderer, -(rx0 + (rx1 - rx0) / 2f), -(rz0 + (rz1 - rz0) / 2f), 0);

            // Green marks the focused vehicle and white marks all others.
            Color4f color = isFocused ? new Color4f(0, 1, 0, 1) : new Color4f(1, 1, 1, 1);
            RenderSystem.QUADS.begin(renderer, RenderMode.COLOR);
            RenderSystem.QUADS.draw(renderer, RenderMode.COLOR, RenderProperties.of(color), new Vertex(rx1, rz1, 0), new Vertex(rx1, rz0, 0), new Vertex(rx0, rz0, 0), new Vertex(rx0, rz1, 0));
            RenderSystem.QUADS.end(renderer, RenderMode.COLOR);

            // The same three steps with the angle negated undo the rotation, so later draws are
            // not turned; this method uses no push or pop.
            RenderSystem.translate(renderer, rx0 + (rx1 - rx0) / 2f, rz0 + (rz1 - rz0) / 2f, 0);
            RenderSystem.rotateDegreesZ(renderer, -rotation);
            RenderSystem.translate(renderer, -(rx0 + (rx1 - rx0) / 2f), -(rz0 + (rz1 - rz0) / 2f), 0);
        }
    }

    /**
     * Holds the packet countdowns, so it lives as long as the screen does.
     */
    private final SimulationHandler simulationHandler = new SimulationHandler();
    /**
     * Read through getFocusedVehicle, which hides a vehicle once it is removed.
     */
    private DSVehicle focusedVehicle;
    /**
     * Set on the first tick so the initial full data request goes out only once per screen
     * instance.
     */
    protected boolean hasRequestedTrafficSimulationDataAutomatically = false;
    protected boolean showVehicles = false;
    protected boolean showTrafficLights = false;
    protected boolean showPlayerPosition = true;
    protected boolean showDistricts = true;
    protected boolean showNodes = true;
    /**
     * Set by refreshSimulationData and used to disable the refresh button; while it stays true,
     * further refreshes do nothing.
     */
    protected boolean dataRefreshed = false;

    /**
     * -1 means that no district is selected.
     */
    private int selectedDistrictId = -1;
    /**
     * Screen position of the last press, compared on release to tell a click from a drag.
     */
    protected Vector3d lastMouseClickLocation = new Vector3d(0, 0, 0);

    public SimulationMapScreen(String title, BlockPos initPos) {
        super(title, initPos);
    }

    /**
     * Lays out the toggle buttons in one row from x = 37, y = 5, each 15 by 15 and placed 2 pixels
     * to the right of the previous button's getX2. The order is districts, vehicles, traffic
     * lights, nodes, then player position, and icon indices 0, 1, 2, 5 and 3 pick their texture
     * columns. The refresh button sits alone 18 pixels from the right edge. Each action only flips
     * a flag, and the icons update themselves on the next render.
     */
    @Override
    public void initialize() {
        // Toggle Districts button
        toggleDistrictsButton = addButton(37, 5, 15, 15, "", new SimulationMapIconButton(0), () -> {
            showDistricts = !showDistricts;
        });

        // Toggle Vehicles button
        toggleVehiclesButton = addButton(toggleDistrictsButton.getX2() + 2, toggleDistrictsButton.getY(), toggleDistrictsButton.getWidth(),
                toggleDistrictsButton.getHeight(), "", new SimulationMapIconButton(1), () -> {
            showVehicles = !showVehicles;
        });

        // Toggle Traffic Lights button
        toggleTrafficLightsButton = addButton(toggleVehiclesButton.getX2() + 2, toggleVehiclesButton.getY(), toggleVehiclesButton.getWidth(),
                toggleVehiclesButton.getHeight(), "", new SimulationMapIconButton(2), () -> {
            showTrafficLights = !showTrafficLights;
        });

        // Toggle Nodes button
        toggleNodesButton = addButton(toggleTrafficLightsButton.getX2() + 2, toggleTrafficLightsButton.getY(), toggleTrafficLightsButton.getWidth(),
                toggleTrafficLightsButton.getHeight(), "", new SimulationMapIconButton(5), () -> {
            showNodes = !showNodes;
        });

        // Toggle player position button
        togglePlayerPositionButton = addButton(toggleNodesButton.getX2() + 2, toggleNodesButton.getY(), toggleNodesButton.getWidth(), toggleNodesButton.getHeight(), "", new SimulationMapIconButton(3), () -> {
            showPlayerPosition = !showPlayerPosition;
        });

        // Refresh simulation data button
        refreshButton = addButton(getWidth() - 18, togglePlayerPositionButton.getY(), 15, 15, "", new SimulationMapIconButton(7), () -> {
            // Routed through refreshSimulationData, whose dataRefreshed guard makes further
            // presses do nothing.
            refreshSimulationData();
        });
    }

    /**
     * Relies on initialize having created refreshButton; calling it earlier dereferences a null
     * field.
     */
    protected void updateWidgetStatus() {
        refreshButton.setActive(!dataRefreshed);
    }

    /**
     * Each tick updates the map image, sends the one-time data request, ticks the simulation
     * handler, then moves the focused vehicle's entity model and centres the map on that vehicle.
     */
    @Override
    public void tick() {
        // Generate the map texture (dynamic map textures)
        tickGenerateMapImage();

        // Request traffic simulation data
        if (!hasRequestedTrafficSimulationDataAutomatically) {
            // The flag is set before sending, so the request goes out only once even if more ticks
            // run before any reply arrives.
            hasRequestedTrafficSimulationDataAutomatically = true;
            TSNetwork.sendToServer(new PacketRequestTrafficSimulationData());
        }

        simulationHandler.tick();

        // Update focused vehicle position and force the camera to track the vehicle
        DSVehicle focusedVehicle = getFocusedVehicle();
        // A focused vehicle locks the camera: centerX and centerZ are overwritten on every tick,
        // so panning has no lasting effect while a vehicle is focused.
        if (focusedVehicle != null) {
            if (focusedVehicle.getRenderVehicleEntity() != null) {
                VehicleEntity vehicleToRender = focusedVehicle.getRenderVehicleEntity();

                // The old position takes the previous interpolated location and the current
                // position takes the latest one, so the model can interpolate between them in the
                // info panel; the yaw gets the same pair, each offset by 90 degrees.
                vehicleToRender.setPosAndOldPos(focusedVehicle.getOldLerpLocation().getX(),
                        focusedVehicle.getOldLerpLocation().getY(),
                        focusedVehicle.getOldLerpLocation().getZ());
                vehicleToRender.setPos(focusedVehicle.getLerpLocation().getX(),
                        focusedVehicle.getLerpLocation().getY(), focusedVehicle.getLerpLocation().getZ());
                vehicleToRender.setYRotOld(focusedVehicle.getOldLerpLocation().getYaw() - 90f);
                vehicleToRender.setYRot(focusedVehicle.getLerpLocation().getYaw() - 90f);
                vehicleToRender.tick();
            }

            centerX = (float) focusedVehicle.getLerpLocation().x;
            centerZ = (float) focusedVehicle.getLerpLocation().z;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Stored on every press, including presses the base class consumes, for the drag test in
        // mouseReleased.
        lastMouseClickLocation = new Vector3d(mouseX, mouseY, 0);
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Widgets and the base map handle the release first; selection runs only if they did not
        // consume it.
        if (super.mouseReleased(mouseX, mouseY, button))
            return true;

        // Cancel selection if the player dragged the map too far
        if (lastMouseClickLocation != null && lastMouseClickLocation.distanceTo(mouseX, mouseY, 0) > 1d)
            return false;

        // Vehicle select
        DSVehicle vehicleAtCursor = null;

        // A release more than 1 pixel from the press has already returned false as a drag. When
        // vehicle selection is on, every click sets the focus, so a click on empty map clears it.
        if (canSelectVehicles()) {
            vehicleAtCursor = getVehicleAt(mouseX, mouseY);
            setFocusedVehicle(vehicleAtCursor);
        }

        // Select a district
        if (canSelectDistricts() && vehicleAtCursor == null) {
            // Districts are tried only when no vehicle was hit, so a vehicle drawn over a district
            // takes the click.
            int districtAtCursor = getDistrictAt(mouseX, mouseY);

            if (districtAtCursor != -1) {
                // Only a district hit reports the release as handled; a vehicle hit or a miss
                // returns false.
                clickDistrict(districtAtCursor);
                return true;
            }
        }

        return false;
    }

    /**
     * Layers are drawn back to front, so later ones cover earlier ones: background, districts,
     * roads and nodes (only above zoom 0.5), vehicles and traffic lights, player marker,
     * focused-vehicle panel, and finally the cursor and zoom readout.
     */
    protected final void renderSimulationMapScreen(int mouseX, int mouseY, float partialTicks) {
        renderMapBackground(0.8f);

        // Districts
        if (showDistricts)
            renderDistricts();

        // Nodes
        if (showNodes && zoom > 0.5f)
            renderNodes();

        // Entities
        simulationHandler.render(this, mouseX, mouseY);

        // Player position
        if (showPlayerPosition)
            renderPlayerPosition();

        // Focused vehicle
        if (getFocusedVehicle() != null) {
            // The panel is anchored 3 blocks further along Z than the map centre, which tick keeps
            // on the focused vehicle, so the panel sits next to that vehicle.
            renderVehicleInformationAt(getFocusedVehicle(), getRenderX(centerX), getRenderY(centerZ + 3), partialTicks);
        }

        // Cursor coordinates are the map position under the mouse, floored to whole blocks; the
        // two readout lines sit 19 and 10 pixels above the bottom of the screen.
        FontSystem.drawString(this, TextBuilder.of("X: " + MathHelper.floor(getMapX(mouseX)) + ", Z: " + MathHelper.floor(getMapZ(mouseY))), TextProperties.of(), 2, getHeight() - 19);
        FontSystem.drawString(this, TextBuilder.of("Zoom: " + MathUtil.round(zoom, 1)), TextProperties.of(), 2, getHeight() - 10);
    }

    protected void renderVehicleInformationAt(DSVehicle vehicle, float x, float y, float partialTicks) {
        final float panelWidth = 80;
        final float panelHeight = 100;
        float panelX = x - panelWidth / 2f;
        float panelY = y;
        final float borderWidth = 2;

        renderTransparentQuad(panelX, panelY, panelX + panelWidth, panelY + panelHeight, new Color4f(1, 1, 1, 0.5f));
        renderTransparentQuad(panelX + borderWidth, panelY + borderWidth, panelX + panelWidth - borderWidth, panelY + panelHeight - borderWidth, new Color4f(0, 0, 0, 0.25f));

        // Title
        float currentY = panelY + 3;
        // Text is limited to the panel width less 3 pixels on each side, which is 74 pixels.
        FontSystem.drawString(this, TextBuilder.of(TextColor.YELLOW).text(vehicle.getVehicleType().name),
                TextProperties.of().maxWidth(panelWidth - 3 * 2), panelX + 3, currentY);
        currentY += 9;

        // The trailer count appears only for vehicle types that have a trailer hitch position.
        if (vehicle.getVehicleType().trailerHitchPosition != null) {
            FontSystem.drawString(this, TextBuilder.of(TextColor.YELLOW).text("Trailers: " +
                            vehicle.getTrailers().size()),
                    TextProperties.of().maxWidth(panelWidth - 3 * 2), panelX + 3, currentY);
            currentY += 9;
        }

        // Speed is the distance the interpolated location moved from its old to its current
        // position, times 72 and rounded to one decimal; a move of 0.5 shows 36.0 km/h.
        FontSystem.drawString(this, TextBuilder.of(TextColor.YELLOW).text("Speed: " + MathUtil.round(vehicle.getOldLerpLocation().distance(vehicle.getLerpLocation()) * 72, 1) + " km/h"),
                TextProperties.of().maxWidth(panelWidth - 3 * 2), panelX + 3, currentY);
        currentY += 9;

        VehicleEntity vehicleToRender = vehicle.getRenderVehicleEntity();
        // Without an entity model, the panel shows only its text.
        if (vehicleToRender == null)
            return;

        float scale = 12f;
        // The model is drawn at scale 12, placed 40 pixels above the panel bottom plus its
        // bounding-box height times 12; a height of 1.5 puts it at panelY + 78.
        RenderSpecific.renderEntityInInventory(this, x, panelY + panelHeight - panelWidth / 2f + vehicleToRender.getBbHeight() * scale,
                500, scale, 0, vehicleToRender.getYRot(), vehicleToRender, partialTicks);
    }

    /**
     * Draws each road segment whose bounding box meets the visible map rectangle, then each node
     * in view as a rotated one-block square with its name above it.
     */
    protected void renderNodes() {
        Vector2i viewPosition;

        // Below zoom 0.45, the view position is set to Integer.MAX_VALUE on both axes instead of
        // the map centre, and the road detail check then measures against that point.
        if (zoom < 0.45d)
            viewPosition = new Vector2i(Integer.MAX_VALUE, Integer.MAX_VALUE);
        else
            viewPosition = new Vector2i((int) centerX, (int) centerZ);

        // Visible area in map coordinates, built from the screen's corner values getX0, getZ0,
        // getX1 and getZ1.
        Rectangle2D.Double screenRec = new Rectangle2D.Double(getX0(), getZ0(), getX1() - getX0(), getZ1() - getZ0());

        // Roads
        for(RoadSegment roadSegment : new ArrayList<>(ClientData.DATA_MANAGER.sharedSimulationData.getData().getRoadSegments())) {
            // The segment list is copied before looping, and segments whose bounding box misses
            // the visible rectangle are skipped.
            if (!screenRec.intersects(roadSegment.getAllEncompassingAABB().getMinX(), roadSegment.getAllEncompassingAABB().getMinZ(), roadSegment.getAllEncompassingAABB().getWidthX(), roadSegment.getAllEncompassingAABB().getWidthZ()))
                continue;

            RoadSegmentRenderer.Properties renderProperties = new RoadSegmentRenderer.Properties().setRenderText(false).setRenderCenter(
                    RoadSegmentRenderer.shouldDetailsRender(roadSegment, viewPosition.getX(), viewPosition.getZ()));
            // Road geometry is handed over in map coordinates and mapped to screen space by this
            // function, with text off and the centre line drawn only when the detail check passes.
            RenderUtil.renderRoadSegment(roadSegment, this, vec -> {
                return new Vector3d(getRenderX(vec.getX()), getRenderY(vec.getZ()), 0);
            }, renderProperties);
        }

        // Render nodes
        for(Node node : new ArrayList<>(ClientData.DATA_MANAGER.sharedSimulationData.getData().getAllNodes().values())) {
            // Subtracting 0.5 centres the one-block square on the junction point; a junction at x
            // = 10 gives a square from 9.5 to 10.5.
            double nx = node.getJunctionX() - 0.5;
            double nz = node.getJunctionZ() - 0.5;

            if (!shouldRender((float) nx, (float) nz))
                continue;

            Color4f nodeColor = getNodeColor(node);
            float x0 = getRenderX(nx);
            float z0 = getRenderY(nz);
            float x1 = getRenderX(nx + 1);
            float z1 = getRenderY(nz + 1);
            // The extra 45 degrees turns the square into a diamond when the node's yaw is 0.
            float rotation = 45f + node.getYaw();

            // Uses the same translate, rotate, translate pattern as vehicles, undone afterwards
            // with the negated rotation.
            RenderSystem.translate(this, x0 + (x1 - x0) / 2f, z0 + (z1 - z0) / 2f, 0);
            RenderSystem.rotateDegreesZ(this, rotation);
            RenderSystem.translate(this, -(x0 + (x1 - x0) / 2f), -(z0 + (z1 - z0) / 2f), 0);

            RenderSystem.QUADS.begin(this, RenderMode.COLOR);
            RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(nodeColor),
                    new Vertex(x1, z1, 0),
                    new Vertex(x1, z0, 0),
                    new Vertex(x0, z0, 0),
                    new Vertex(x0, z1, 0));
            RenderSystem.QUADS.end(this, RenderMode.COLOR);

            RenderSystem.translate(this, x0 + (x1 - x0) / 2f, z0 + (z1 - z0) / 2f, 0);
            RenderSystem.rotateDegreesZ(this, -rotation);
            RenderSystem.translate(this, -(x0 + (x1 - x0) / 2f), -(z0 + (z1 - z0) / 2f), 0);

            if (!node.getName().isEmpty()) {
                // The name is scaled by TextProperties.scaleFrom with a limit of 30, then drawn
                // centred one scaled line height above the square's top edge.
                float scale = TextProperties.scaleFrom(node.getName(), 30);
                FontSystem.drawString(this, TextBuilder.of(node.getName()), TextProperties.of().centered(true).scale(scale),
                        x0 + (x1 - x0) / 2f,
                        (z0 - FontSystem.textHeight() * scale));
            }
        }
    }

    /**
     * Subclasses can override this to colour nodes individually; here every node gets Node.COLOR.
     */
    protected Color4f getNodeColor(Node node) {
        return Node.COLOR;
    }

    /**
     * Fills each district in view with its colour at half alpha, outlines the selected one, and
     * writes the district name at the centre of its bounds when there is room.
     */
    protected void renderDistricts() {
        List<District> districtList = ClientData.DATA_MANAGER.getGlobalData(GlobalDataType.DISTRICT);

        for(District district : districtList) {
            DistrictArea districtArea = district.getArea();
            AxisAlignedBB polygonBounds = districtArea.getBounds();

            // Districts whose bounding box misses the visible rectangle are skipped before
            // triangulating.
            if (!new Rectangle2D.Double(polygonBounds.getMinX(), polygonBounds.getMinZ(), polygonBounds.getWidthX(), polygonBounds.getWidthZ()).intersects(getX0(), getZ0(), getX1() - getX0(), getZ1() - getZ0()))
                continue;

            Color4f colorWithAlpha = district.getColor().withAlpha(0.5f);
            List<Vector3d[]> triangles = districtArea.triangulate();

            RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);

            for(Vector3d[] triangle : triangles) {
                // Each triangle goes through the quad batch as a quad whose fourth vertex repeats
                // the third, so it covers only the triangle's area.
                RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(colorWithAlpha),
                        new Vertex(getRenderX(triangle[0].x), getRenderY(triangle[0].z), 0),
                        new Vertex(getRenderX(triangle[1].x), getRenderY(triangle[1].z), 0),
                        new Vertex(getRenderX(triangle[2].x), getRenderY(triangle[2].z), 0),
                        new Vertex(getRenderX(triangle[2].x), getRenderY(triangle[2].z), 0));

            }

            RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);

            // Render the outer boundary lines if the district is selected
            if (getSelectedDistrict() == district) {
                // The outline is drawn only for the selected district, in its full colour, for
                // every vertex ring of its area.
                RenderSystem.LINES.begin(this, RenderMode.COLOR);

                // Outer vertices
                for(List<Vector3d> outerVertices : districtArea.getVertices()) {
                    // Each ring is closed: for vertices A, B, C the loop draws A to B and B to C,
                    // then at j = size it draws A to C. An empty ring would fail on get(0).
                    Vector3d lastPoint = outerVertices.get(0);

                    for(int j = 1; j <= outerVertices.size(); j++) {
                        Vector3d curPoint = j == outerVertices.size() ? lastPoint : outerVertices.get(j);

                        if (j == outerVertices.size())
                            lastPoint = outerVertices.get(0);

                        RenderSystem.LINES.draw(this, RenderMode.COLOR, new Vector3d(getRenderX(lastPoint.x), getRenderY(lastPoint.z), 0),
                                new Vector3d(getRenderX(curPoint.x), getRenderY(curPoint.z), 0),
                                RenderProperties.of(district.getColor()));

                        lastPoint = curPoint;
                    }
                }

                RenderSystem.LINES.end(this, RenderMode.COLOR);
            }

            Vector3d center = polygonBounds.getCenter();

            // Don't render the name if the map is zoomed out very far
            if (getRenderY(polygonBounds.getMaxZ()) - getRenderY(polygonBounds.getMinZ()) < FontSystem.textHeight())
                continue;

            // Names are skipped when the district's rendered Z extent is shorter than one text
            // line; otherwise the name is centred on the centre of the bounds, shifted up by half
            // a line.
            float rcx = getRenderX(center.x);
            float rcz = getRenderY(center.z);
            int maxTextWidth = (int) (getRenderY(polygonBounds.getMaxX()) - getRenderY(polygonBounds.getMinX()));

            FontSystem.drawString(this, TextBuilder.of(district.getName()), TextProperties.of().centered(true).maxWidth(maxTextWidth), rcx, rcz - FontSystem.textHeight() / 2);
        }
    }

    private boolean shouldRender(int x, int z) {
        return x > getX0() && x < getX1() && z > getZ0() && z < getZ1();
    }

    /**
     * Strict test that a map point lies inside the visible area; a point exactly on an edge counts
     * as outside.
     */
    private boolean shouldRender(float x, float z) {
        return x > getX0() && x < getX1() && z > getZ0() && z < getZ1();
    }

    /**
     * Draws the player marker as a 4 by 4 block square around the player's block position, turned
     * by yaw minus 180 and textured from the top-left corner of the icon sheet.
     */
    private void renderPlayerPosition() {
        WrapperPlayer player = ClientHelper.getPlayer();
        BlockPos playerPos = player.blockPosition();

        float tX0 = playerPos.getX() - 2;
        float tY0 = playerPos.getZ() - 2;
        float tX1 = playerPos.getX() + 2;
        float tY1 = playerPos.getZ() + 2;

        // The marker is skipped only when both its min corner and its max corner are outside the
        // view.
        if (!shouldRender(tX0, tY0) && !shouldRender(tX1, tY1))
            return;

        tX0 = getRenderX(tX0);
        tY0 = getRenderY(tY0);
        tX1 = getRenderX(tX1);
        tY1 = getRenderY(tY1);

        float angle = player.getYRot() - 180f;

        // Here push and pop enclose the rotation, so no reverse transform is needed.
        RenderSystem.push(this);
        RenderSystem.translate(this, tX0 + (tX1 - tX0) / 2f, tY0 + (tY1 - tY0) / 2f, 0);
        RenderSystem.rotateDegreesZ(this, angle);
        RenderSystem.translate(this, -(tX0 + (tX1 - tX0) / 2f), -(tY0 + (tY1 - tY0) / 2f), 0);

        RenderSystem.QUADS.begin(this, RenderMode.TEXTURE);
        RenderSystem.QUADS.draw(this, RenderMode.TEXTURE, RenderProperties.of().texture(ICONS_TEXTURE),
                new Vertex(tX1, tY1, 0).uv(0.03125f, 0.03125f),
                new Vertex(tX1, tY0, 0).uv(0.03125f, 0f),
                new Vertex(tX0, tY0, 0).uv(0f, 0f),
                new Vertex(tX0, tY1, 0).uv(0f, 0.03125f));
        RenderSystem.QUADS.end(this, RenderMode.TEXTURE);
        RenderSystem.pop(this);
    }

    /**
     * Fills the rectangle from (x, y) to (x2, y2) in screen pixels with a colour whose alpha is
     * blended.
     */
    public void renderTransparentQuad(float x, float y, float x2, float y2, Color4f color) {
        RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
        RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(color),
                new Vertex(x2, y2, 0),
                new Vertex(x2, y, 0),
                new Vertex(x, y, 0),
                new Vertex(x, y2, 0));
        RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);
    }

    private void setFocusedVehicle(DSVehicle vehicle) {
        this.focusedVehicle = vehicle;
    }

    /**
     * Tests each vehicle and its trailers: first a cheap distance check in map units, then an
     * exact test of the cursor against the rotated screen rectangle. A hit on a trailer returns
     * the lead vehicle, and the first match in iteration order wins.
     */
    private DSVehicle getVehicleAt(double mouseX, double mouseY) {
        double mapX = getMapX(mouseX);
        double mapZ = getMapZ(mouseY);

        for(DSVehicle v : ClientData.DATA_MANAGER.sharedSimulationData.vehicles.values()) {
            // Check all vehicles, including its trailers
            List<DSVehicle> vehicleWithTrailers = new ArrayList<>();
            vehicleWithTrailers.add(v);
            vehicleWithTrailers.addAll(v.getTrailers());

            for(DSVehicle vehicle : vehicleWithTrailers) {
                // Parts without a type are skipped because they have no size to test.
                if (vehicle.getVehicleType() == null) continue;
                Location lerpLocation = vehicle.getLerpLocation();

                // Do a quick distance check first
                if (lerpLocation.distance(mapX, lerpLocation.getY(), mapZ) >
                        Math.max(vehicle.getVehicleType().width, vehicle.getVehicleType().length) * zoom)
                    continue;

                // Check the rotated rectangle of the vehicle
                Location loc = vehicle.getLerpLocation();
                // Uses the same rectangle and yaw as renderVehicle, so the hit area matches what
                // is drawn.
                float rotation = loc.getYaw();
                float rx0 = getRenderX(loc.getX() - vehicle.getVehicleType().length / 2d);
                float rz0 = getRenderY(loc.getZ() - vehicle.getVehicleType().width / 2d);
                float rx1 = getRenderX(loc.getX() + vehicle.getVehicleType().length / 2d);
                float rz1 = getRenderY(loc.getZ() + vehicle.getVehicleType().width / 2d);

                if (MathUtil.isInsideRotatedRec(mouseX, mouseY, rx0, rz0, rx1, rz1, rotation)) {
                    return v;
                }
            }
        }

        return null;
    }

    /**
     * Returns the id of the first district in list order whose area contains the map point, with Y
     * fixed at 0, or -1 if none does.
     */
    protected int getDistrictAt(double mouseX, double mouseY) {
        double mapX = getMapX(mouseX);
        double mapZ = getMapZ(mouseY);
        List<District> districtList = ClientData.DATA_MANAGER.getGlobalData(GlobalDataType.DISTRICT);

        for(District district : districtList) {
            if (district.contains(mapX, 0, mapZ))
                return district.getId();
        }

        return -1;
    }

    /**
     * Selection is off in this base class; subclasses override these methods to enable clicks on
     * districts or vehicles.
     */
    protected boolean canSelectDistricts() {
        return false;
    }

    protected boolean canSelectVehicles() {
        return false;
    }

    /**
     * Toggles selection: clicking the selected id clears it to -1, while any other id selects that
     * district and centres the map on its centre.
     */
    public void clickDistrict(int id) {
        setSelectedDistrictId(id == getSelectedDistrictId() ? -1 : id);
        District district = getSelectedDistrict();
        // Widget state is updated before the null return, so it also runs on deselection.
        updateWidgetStatus();
        if (district == null)
            return;
        Vector3d center = district.getCenter();
        centerX = center.x;
        centerZ = center.z;
    }

    /**
     * Discards all local simulation data by swapping in an empty SharedSimulationData, disables
     * the refresh button, then asks the server for a fresh copy with the flag set to true.
     */
    protected void refreshSimulationData() {
        // Repeat calls do nothing while dataRefreshed is true.
        if (dataRefreshed)
            return;

        dataRefreshed = true;
        ClientData.DATA_MANAGER.sharedSimulationData = SharedSimulationData.of(new TrafficSimulationData());
        updateWidgetStatus();
        TSNetwork.sendToServer(new PacketRequestTrafficSimulationData(true));
    }

    /**
     * Resolves the stored id with a linear search on each call, so a district that has left the
     * list yields null while the id stays set.
     */
    public District getSelectedDistrict() {
        if (selectedDistrictId == -1)
            return null;

        List<District> districtList = ClientData.DATA_MANAGER.getGlobalData(GlobalDataType.DISTRICT);

        for(District d : districtList) {
            if (d.getId() == selectedDistrictId)
                return d;
        }

        return null;
    }

    public int getSelectedDistrictId() {
        return selectedDistrictId;
    }

    public void setSelectedDistrictId(int selectedDistrictId) {
        this.selectedDistrictId = selectedDistrictId;
    }

    public DSVehicle getFocusedVehicle() {
        // A removed vehicle reads as no focus, but the field keeps it until another click replaces
        // it.
        return focusedVehicle == null || focusedVehicle.isRemoved() ? null : focusedVehicle;
    }

    /**
     * Right edge of the player-position button, the last button in the toggle row; valid only
     * after initialize has run.
     */
    protected final int getToggleButtonRowMaxX() {
        return togglePlayerPositionButton.getX2();
    }

    /**
     * Returning false tells the game not to pause while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
