/*
 * Supplies timed intervals for display and is told the index of the one the user selects.
 */
package com.synotor.trafficsim.client.screen.interfaces;

import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.TimedInterval;

import java.util.List;

public interface TimedIntervalProvider {

    List<TimedInterval> getTimedIntervals();

    void timedIntervalSelected(int index);

}
