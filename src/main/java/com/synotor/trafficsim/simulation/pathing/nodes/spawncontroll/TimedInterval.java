/*
 * A time span that also carries a minimum and a maximum duration in ticks, which the spawn and
 * parking controllers use as bounds. Both start at 0 until set.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll;

import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;

public class TimedInterval extends TimeSpan {

	private int minTimeTicks;
	private int maxTimeTicks;

	public int getMinTimeTicks() {
		return this.minTimeTicks;
	}

	public void setMinTimeTicks(int minTimeTicks) {
		this.minTimeTicks = minTimeTicks;
	}

	public int getMaxTimeTicks() {
		return this.maxTimeTicks;
	}

	public void setMaxTimeTicks(int maxTimeTicks) {
		this.maxTimeTicks = maxTimeTicks;
	}

}
