/*
 * Runs the interactive drawing of a district outline on the planner map, from a first click to a
 * completed or cancelled zone. The screen calls tick every client tick, initialize once the
 * activation delay has run out, and onZoning for each later click, undo or cancel. Points are
 * stored in map coordinates and converted to render coordinates only when drawn. Holding the mouse
 * grows a completion line, and renderZone draws the open outline, that line and a translucent
 * fill. When the zoning ends, the receiver gets this handler and a success flag, and getPoints
 * starts returning the point list.
 */
package com.synotor.trafficsim.client.screen.simulationmap;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.districts.DistrictArea;

import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

class ZoningHandler {

    private final DistrictPlannerScreen districtPlannerScreen;
    /**
     * Number of ticks the mouse has to be held for the completion line to reach the last point.
     */
    public final int requiredCompletionTicks = 20;
    public boolean initialized;
    public boolean ended;
    private BiConsumer<ZoningHandler, Boolean> receiver;
    private Color4f color;
    /**
     * Counts down in tick; initialize ignores calls until it reaches zero, which is three ticks
     * after construction.
     */
    public int activationDelayTicks = 3;
    public int completionTicks = 0;
    List<Vector3d> points = new ArrayList<>();

    public ZoningHandler(DistrictPlannerScreen districtPlannerScreen, BiConsumer<ZoningHandler, Boolean> receiver, Color4f color) {
        this.districtPlannerScreen = districtPlannerScreen;
        this.receiver = receiver;
        // Only the RGB of the given color is kept; the fill always uses alpha 0.25, and the lines
        // restore alpha 1 in renderZone.
        this.color = new Color4f(color.getRed(), color.getGreen(), color.getBlue(), 0.25f);
    }

    public void initialize(double originX, double originZ) {
        if (initialized || activationDelayTicks > 0) {
            return;
        }
        initialized = true;
        points.add(new Vector3d(originX, 0, originZ));
    }

    /**
     *
     * @return true when the zoning is ended
     */
    public boolean onZoning(double mapX, double mapZ, boolean removeLastPoint, boolean cancel, boolean canComplete) {
        // Asking to undo when no point exists is treated as a cancel, so the zoning ends instead
        // of doing nothing.
        if (removeLastPoint && points.isEmpty()) {
            cancel = true;
        }
        // A cancel goes through even if the zoning has ended or never started; any other input is
        // ignored in those states.
        if (!cancel && (ended || !initialized)) {
            return false;
        }
        boolean isCompleted = false;
        if (!cancel) {
            // Completion also needs at least three non-collinear points, so a completing click on
            // a line or a two-point outline does not end the zoning.
            if (canComplete && isValidZone()) {
                isCompleted = true;
                ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
            }
            if (removeLastPoint) {
                // Undoing the only point leaves the list empty, which ends the zoning as a cancel.
                if (points.size() > 0) points.remove(points.size() - 1);
                if (points.isEmpty()) cancel = true;
            } else if (canComplete == isCompleted) {
                double x = districtPlannerScreen.getMapX(mapX);
                double y = districtPlannerScreen.getMapZ(mapZ);
                points.add(new Vector3d(x, 0, y));
            }
            if (!isCompleted && !cancel) {
                return false;
            }
        }
        ended = true;
        // Success is reported only for a completion without a cancel; a cancel reports false.
        receiver.accept(this, !cancel && isCompleted);
        return true;
    }

    /**
     * A zone is valid when it has three or more points and at least one point from the third
     * onward lies off the line through the first two. For example, (0,0), (1,0), (2,0) is
     * rejected, and adding (2,1) makes it valid.
     */
    public boolean isValidZone() {
        if (points.size() < 3) {
            return false;
        }
        Vector3d l1 = points.get(0);
        Vector3d l2 = points.get(1);
        boolean allPointsOnSameLine = true;
        for (int i = 2; i < points.size(); i++) {
            Vector3d p = points.get(i);
            if (Line2D.ptLineDistSq(l1.x, l1.z, l2.x, l2.z, p.x, p.z) != 0) {
                allPointsOnSameLine = false;
                break;
            }
        }
        if (allPointsOnSameLine) {
            return false;
        }
        return true;
    }

    public void renderZone(double mouseX, double mouseY) {
        if (!initialized || ended || points.isEmpty()) return;
        Color4f lineColor = color.withAlpha(1.0f);
        List<Vector3d> renderPoints = new ArrayList<>();
        // lines
        RenderSystem.LINES.begin(districtPlannerScreen, RenderMode.COLOR);
        Vector3d lastPoint = vecToRenderVec(points.get(0));
        // renderPoints keeps render X in x and render Y in z, which is the layout DistrictArea and
        // the completion line read.
        renderPoints.add(new Vector3d(lastPoint.x, 0, lastPoint.y));
        // The loop runs one step past the stored points so that the last segment runs from the
        // final point to the mouse cursor.
        for (int i = 1; i <= points.size(); i++) {
            Vector3d p = i < points.size() ? vecToRenderVec(points.get(i)) : new Vector3d(mouseX, mouseY, 0);
            renderPoints.add(new Vector3d(p.x, 0, p.y));
            RenderSystem.LINES.draw(districtPlannerScreen, RenderMode.COLOR, lastPoint, p, RenderProperties.of(lineColor));
            lastPoint = p;
        }
        // completion line
        if (completionTicks > 0 && isValidZone()) {
            Vector3d start = new Vector3d(renderPoints.get(0).x, renderPoints.get(0).z, 0);
            Vector3d goal = new Vector3d(renderPoints.get(renderPoints.size() - 1).x, renderPoints.get(renderPoints.size() - 1).z, 0);
            // The line grows from the first point toward the cursor in proportion to the held
            // ticks; with 10 of 20 ticks it ends halfway.
            Vector3d end = start.add(goal.subtract(start).multiply((double) completionTicks / requiredCompletionTicks));
            RenderSystem.LINES.draw(districtPlannerScreen, RenderMode.COLOR, start, end, RenderProperties.of(lineColor));
        }
        RenderSystem.LINES.end(districtPlannerScreen, RenderMode.COLOR);

        // quad
        if (renderPoints.size() > 2) {
            // The fill comes from the outline including the cursor point, turned into an Area and
            // then ear-clip triangulated.
            Area area = DistrictArea.verticesToArea(renderPoints);
            RenderSystem.QUADS.begin(districtPlannerScreen, RenderMode.TRANSPARENT_COLOR);
            List<Vector3d[]> triangles = DistrictArea.triangulateEarClip(DistrictArea.areaToVertices(area));
            for (Vector3d[] triangle : triangles) {
                RenderSystem.QUADS.draw(districtPlannerScreen, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(color),
                        new Vertex(triangle[0].x, triangle[0].z, 0), new Vertex(triangle[1].x, triangle[1].z, 0),
                        new Vertex(triangle[2].x, triangle[2].z, 0), new Vertex(triangle[2].x, triangle[2].z, 0));
            }
            RenderSystem.QUADS.end(districtPlannerScreen, RenderMode.TRANSPARENT_COLOR);
        }
    }

    public void tick() {
        if (activationDelayTicks > 0) activationDelayTicks--;
        if (districtPlannerScreen.pressedMouseButtons.contains(0)) {
            // The mouse button with index 0 is counted as long as it stays held, capped at
            // requiredCompletionTicks; releasing it resets the progress to zero.
            completionTicks = Math.min(completionTicks + 1, requiredCompletionTicks);
        } else {
            completionTicks = 0;
        }
    }

    private Vector3d vecToRenderVec(Vector3d vec) {
        return new Vector3d(districtPlannerScreen.getRenderX(vec.getX()), districtPlannerScreen.getRenderY(vec.z), 0);
    }

    @Nullable
    public List<Vector3d> getPoints() {
        // The points are only handed out after the zoning has ended, and null is returned while it
        // is still in progress.
        if (!ended) return null;
        return points;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
