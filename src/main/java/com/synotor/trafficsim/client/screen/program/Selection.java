/*
 * Tracks a rectangular drag-selection in map coordinates. The constructor fixes the origin, and
 * each update() while drawing recomputes bounds that are ordered so min is never greater than max.
 * finish() then freezes the rectangle and builds a Cluster from it. The hit tests use the frozen
 * or current bounds.
 */
package com.synotor.trafficsim.client.screen.program;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.program.PortConnection;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.geom.Rectangle2D;

class Selection {

    final double originX;
    final double originY;
    double curX;
    double curY;
    double minX;
    double minY;
    double maxX;
    double maxY;
    double width;
    double height;
    /**
     * Becomes false in finish(), after which update() no longer moves the rectangle.
     */
    private boolean isDrawing = true;
    private Cluster cluster = null;

    Selection(double originX, double originY) {
        this.originX = originX;
        this.originY = originY;
        this.update(originX, originY);
    }

    /**
     * For example, origin (10, 20) and cursor (4, 30) give a minimum of (4, 20), a maximum of (10,
     * 30), a width of 6 and a height of 10.
     */
    void update(double curX, double curY) {
        if (!this.isDrawing) return;
        this.curX = curX;
        this.curY = curY;
        Vector3d[] minMax = MathUtil.createMinMax(new Vector3d(originX, originY, 0), new Vector3d(curX, curY, 0));
        this.minX = minMax[0].x;
        this.minY = minMax[0].y;
        this.maxX = minMax[1].x;
        this.maxY = minMax[1].y;
        this.width = maxX - minX;
        this.height = maxY - minY;
    }

    void finish(EditProgramScreen editProgramScreen, Program program) {
        this.isDrawing = false;
        this.cluster = new Cluster(editProgramScreen, this, program);
    }

    /**
     * The connection is treated as the straight segment between the link locations of its two
     * ports. It counts if that segment crosses or lies inside the rectangle.
     */
    boolean isPortConnectionIntersecting(EditProgramScreen editProgramScreen, PortConnection connection) {
        float[] loc1 = editProgramScreen.getPortConnectionLinkLocation(connection.getPortAId());
        float[] loc2 = editProgramScreen.getPortConnectionLinkLocation(connection.getPortBId());
        return MathUtil.isLineIntersectingRecOrInside(loc1[0], loc1[1], loc2[0], loc2[1], this.minX, this.minY, this.maxX, this.maxY);
    }

    boolean isProgramBlockIntersecting(ProgramBlock block) {
        return new Rectangle2D.Double(this.minX, this.minY, this.width, this.height).intersects(new Rectangle2D.Double(block.getX(), block.getY(), block.getWidth(), block.getHeight()));
    }

    boolean isInSelection(double mapX, double mapY) {
        return MathUtil.isPointInRectangle(mapX, mapY, this.minX, this.minY, this.width, this.height);
    }

    /**
     * Converts screen mouse coordinates to map coordinates before testing against the rectangle.
     */
    boolean isMouseOver(EditProgramScreen editProgramScreen, double mouseX, double mouseY) {
        return isInSelection(editProgramScreen.getMapX(mouseX), editProgramScreen.getMapY(mouseY));
    }

    Cluster getCluster() {
        return cluster;
    }

    boolean isDrawing() {
        return isDrawing;
    }
}
