/*
 * A time span that also holds a minimum and a maximum spawning interval in ticks.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll;

import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;

public class SpawnInterval extends TimeSpan {

    private int minSpawningIntervalTicks;
    private int maxSpawningIntervalTicks;

    public SpawnInterval() {
        // Both bounds default to 200 ticks, so a new interval has a fixed spacing. The setters
        // store values exactly as given.
        minSpawningIntervalTicks = 4 * 50;
        maxSpawningIntervalTicks = 4 * 50;
    }

    public int getMinSpawningIntervalTicks() {
        return minSpawningIntervalTicks;
    }

    public void setMinSpawningIntervalTicks(int minSpawningIntervalTicks) {
        this.minSpawningIntervalTicks = minSpawningIntervalTicks;
    }

    public int getMaxSpawningIntervalTicks() {
        return maxSpawningIntervalTicks;
    }

    public void setMaxSpawningIntervalTicks(int maxSpawningIntervalTicks) {
        this.maxSpawningIntervalTicks = maxSpawningIntervalTicks;
    }
}
