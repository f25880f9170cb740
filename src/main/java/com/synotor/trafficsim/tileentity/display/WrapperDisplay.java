/*
 * Holds a display's state: its block position, display type, placement offset, the id of the
 * program it should run, and its canvases keyed by id. The short constructor gives no type, a
 * default transform, an empty program id and an empty canvas map; the full one stores each
 * argument as given.
 */
package com.synotor.trafficsim.tileentity.display;

import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.display.DisplayType;
import com.synotor.trafficsim.util.math.SMTransform;

import java.util.HashMap;
import java.util.Map;

public class WrapperDisplay {

    private BlockPos position;
    private DisplayType displayType;
    private SMTransform offset;
    private String programId;
    private Map<String, TSCanvas> canvasMap = new HashMap<>();

    public WrapperDisplay(BlockPos position) {
        this(position, null, new SMTransform(), "", new HashMap<>());
    }

    public WrapperDisplay(BlockPos position, DisplayType displayType, SMTransform offset,
                          String programId, Map<String, TSCanvas> canvasMap) {
        this.position = position;
        this.displayType = displayType;
        this.offset = offset;
        this.programId = programId;
        // The map is stored by reference, so a caller that keeps it shares it with this display.
        this.canvasMap = canvasMap;
    }

    public BlockPos getPosition() {
        return position;
    }

    public void setPosition(BlockPos position) {
        this.position = position;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    public SMTransform getOffset() {
        return offset;
    }

    public void setOffset(SMTransform offset) {
        this.offset = offset;
    }

    /**
     * DisplayTileEntity resolves this id on every server tick to decide whether its program keeps
     * running or starts.
     */
    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public Map<String, TSCanvas> getCanvasMap() {
        return canvasMap;
    }

    public void setCanvasMap(Map<String, TSCanvas> canvasMap) {
        // Replaces the map by reference; DisplayTileEntity's setCanvasMap passes its argument
        // straight through here.
        this.canvasMap = canvasMap;
    }
}
