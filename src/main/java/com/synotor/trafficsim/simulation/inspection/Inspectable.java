/*
 * Contract for objects an InspectionHandler can inspect: each tick it is asked whether to stop,
 * then asked to build an Inspection.
 */
package com.synotor.trafficsim.simulation.inspection;

public interface Inspectable {

    boolean shouldStopInspecting(InspectionHandler inspectionHandler);
    Inspection createInspection(InspectionHandler inspectionHandler);

}
