/*
 * Declares a fixed tree of folders for executables, each with a display title, an optional parent
 * folder and a program scope. getFolderPath climbs the parent links from a folder up to its root
 * and joins the titles root-first, each one followed by a slash.
 */
package com.synotor.trafficsim.simulation.program.executables;

import com.synotor.trafficsim.simulation.program.ProgramScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public enum ExeFolder {

    WORLD_STATUS("World", null, ProgramScope.WORLD),
    PLAYERS("Player", WORLD_STATUS, ProgramScope.WORLD),
    SIMULATION("Simulation", null, ProgramScope.WORLD),
    VEHICLE_GLOBAL("Vehicle", SIMULATION, ProgramScope.WORLD),

    DISPLAY("Display", null, ProgramScope.DISPLAY),

    ANIMATION("Animation", null, ProgramScope.WORLD),

    TRAFFIC_LIGHT_CONTROLLER("TL Controller", SIMULATION, ProgramScope.WORLD),

    DETECTOR("Detector", SIMULATION, ProgramScope.DETECTOR),

    INTERNAL("Internal", null, ProgramScope.WORLD);

    private final String title;

    @Nullable
    private final ExeFolder parent;
    private final ProgramScope scope;

    ExeFolder(final String title, @Nullable final ExeFolder parent, final ProgramScope scope) {
        this.title = title;
        this.parent = parent;
        this.scope = scope;
    }

    /**
     * Example: VEHICLE_GLOBAL collects "Vehicle" and then "Simulation", reverses them and returns
     * "Simulation/Vehicle/"; a root such as DISPLAY gives "Display/". The loop always ends because
     * an enum constant's arguments can only name constants declared before it, so the parent chain
     * cannot form a cycle.
     */
    public String getFolderPath() {
        final List<String> folderNames = new ArrayList<>();

        ExeFolder curFolder = this;
        while (curFolder != null) {
            folderNames.add(curFolder.title);
            curFolder = curFolder.parent;
        }

        Collections.reverse(folderNames);

        String path = "";
        for (final String folderName : folderNames) {
            path += (folderName + "/");
        }

        return path;
    }

    public String getTitle() {
        return this.title;
    }

    @Nullable
    public ExeFolder getParent() {
        return this.parent;
    }

    public ProgramScope getScope() {
        return this.scope;
    }

}
