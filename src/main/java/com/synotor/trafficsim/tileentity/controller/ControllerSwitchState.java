/*
 * Holds one switch state of a controller: a fixed id, an optional canvas and the id of a program
 * to run, which starts empty and can never become null.
 */
package com.synotor.trafficsim.tileentity.controller;

import com.synotor.trafficsim.simulation.canvas.TSCanvas;

public class ControllerSwitchState {

    private final String id;
    private TSCanvas canvas;
    private String programId = "";

    public ControllerSwitchState(String id) {
        this.id = id;
    }

    public TSCanvas getCanvas() {
        return canvas;
    }

    public void setCanvas(TSCanvas canvas) {
        this.canvas = canvas;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        // A null id is ignored, so callers may call isEmpty on the result.
        if (programId == null) {
            return;
        }

        this.programId = programId;
    }

    public String getId() {
        return id;
    }
}
