/*
 * Picks at random one time span that holds right now. Tick-based spans are checked against the
 * world's time of day, and all others against the system clock. Returns null when the collection
 * is empty or nothing matches.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll;

import com.synotor.trafficsim.simulation.data.TrafficSimulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public abstract class TimeSpanController {

	protected TimeSpan getSuitableInterval(TrafficSimulation simulation, Collection<TimeSpan> timeSpans) {

		if(timeSpans.isEmpty()) return null;

		// The modulo folds total world time into the current day, so 50000 becomes 2000.
		int timeOfDay = (int)(simulation.getWorld().getTimeOfDay() % 24000L);
		java.util.Date currentDate = new java.util.Date();

		ArrayList<TimeSpan> shuffledIntervals = new ArrayList<TimeSpan>(timeSpans);
		// Shuffling a copy makes overlapping spans equally likely to be picked and leaves the
		// caller's collection in its order.
		Collections.shuffle(shuffledIntervals);

		for(TimeSpan timeSpan : shuffledIntervals) {

			if(timeSpan.getTimeSpanType() == TimeSpanType.MINECRAFT_TICKS) {

				if(timeSpan.isWithin(timeOfDay)) return timeSpan;

			} else {

				if(timeSpan.isWithin(currentDate)) return timeSpan;

			}

		}

		return null;

	}

}
