/*
 * An unchecked exception whose message names the segment and labels the route by its start's road
 * segment; a null route or segment makes the constructor itself throw NullPointerException.
 */
package com.synotor.trafficsim.util.exceptions;

import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.routes.Route;

public class RoadSegmentNotOnRouteException extends RuntimeException {

    public RoadSegmentNotOnRouteException(Route route, RoadSegment roadSegment)
    {
        super("The road segment " + roadSegment.toString() + " is not on the route " + route.getStart().getRoadSegment().toString());
    }

}
