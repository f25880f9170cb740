/*
 * A mix-in that gives implementers a way to pick, from a group of time spans, one that is active
 * right now. It checks tick-based spans against the world's time of day and real-time spans
 * against the system clock.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.intervals;

import com.synotor.cmf.world.WrapperWorld;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public interface TimeSpanController {
    /**
     * Returns the first span that matches, taken in collection order or in shuffled order. It
     * returns null for an empty collection or when no span matches.
     */
    default <T extends TimeSpan> T getSuitableInterval(WrapperWorld world, Collection<T> timeSpans, boolean shuffleIntervals) {
        if (timeSpans.isEmpty()) {
            return null;
        }

        // Taking the time modulo 24000 gives the tick within the current day, from 0 to 23999,
        // which is the scale the tick-based spans use.
        int timeOfDay = (int) (world.getTimeOfDay() % 24000L);
        java.util.Date currentDate = new java.util.Date();

        // The spans are copied into a new list so that shuffling never reorders the caller's
        // collection.
        ArrayList<TimeSpan> intervals = new ArrayList<>(timeSpans);
        if (shuffleIntervals)
            Collections.shuffle(intervals);

        for (TimeSpan timeSpan : intervals) {
            if (timeSpan.getTimeSpanType() == DateType.MINECRAFT_TICKS) {
                if (timeSpan.isWithin(timeOfDay))
                    return (T) timeSpan;
            } else {
                if (timeSpan.isWithin(currentDate))
                    return (T) timeSpan;
            }
        }

        return null;
    }
}
