/*
 * Counts down a delay between spawns, one step per call to update. canSpawn is true only while the
 * countdown stands at exactly zero. Each new delay is drawn from the spawn interval that fits the
 * simulation's current time. Only the interval list is saved or sent. The countdown is left out,
 * so a decoded or loaded controller starts at -1 and picks a delay on its first update.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class SpawnController extends TimedIntervalController {

	private List<TimedInterval> spawnIntervals = new ArrayList<>();

	/**
	 * -1 means no delay is chosen or no interval fits, a positive value means the countdown is
	 * running, and 0 means ready to spawn.
	 */
	private int timeBeforeNextSpawn = -1;

	/**
	 * Example: with a delay of 3, three updates step it to 2, 1 and 0. At 0 update does nothing,
	 * so the controller stays ready until setDelay is called again.
	 */
	public void update(TrafficSimulation simulation) {

		if(this.timeBeforeNextSpawn > 0) {
			this.timeBeforeNextSpawn--;

		} else if(this.timeBeforeNextSpawn < 0) {

			// If no interval fits, setDelay leaves -1 here and the next update tries again.
			this.setDelay(simulation);

		}

	}

	public void setDelay(TrafficSimulation simulation) {

		TimedInterval currentInterval = this.getSuitableSpawnInterval(simulation);

		// Tick bounds are divided by 20 with integer division, so the default 200-tick interval
		// gives 10 updates and 250 ticks would give 12.
		this.timeBeforeNextSpawn = currentInterval != null ? MathUtil.randomInt(currentInterval.getMaxTimeTicks() / 20, currentInterval.getMinTimeTicks() / 20) : -1;

	}

	public TimedInterval getSuitableSpawnInterval(TrafficSimulation simulation) {

		TimeSpan timeSpan = this.getSuitableInterval(simulation.getWorld(), new ArrayList<>(this.spawnIntervals), true);

		return timeSpan != null ? (TimedInterval)timeSpan : null;

	}

	/**
	 * True only at exactly 0; the countdown is the sole input.
	 */
	public boolean canSpawn(TrafficSimulation simulation) {
		return this.timeBeforeNextSpawn == 0;
	}

	public int getTimeBeforeNextSpawn() {
		return this.timeBeforeNextSpawn;
	}

	/**
	 * Only the intervals are written; timeBeforeNextSpawn is not.
	 */
	public void encode(PacketBuffer buffer) {

		this.encodeTimedIntervals(buffer, this.spawnIntervals);

	}

	public static SpawnController decode(PacketBuffer buffer) {

		SpawnController spawnController = new SpawnController();

		spawnController.spawnIntervals = spawnController.decodeTimedIntervals(buffer);

		return spawnController;

	}

	public WrapperCompountNBT createNBT() {

		WrapperCompountNBT spawnControllerNBT = new WrapperCompountNBT();

		spawnControllerNBT.put("spawnIntervals", this.createTimedIntervalsNBT(this.spawnIntervals));

		return spawnControllerNBT;

	}

	public static SpawnController readFromNBT(WrapperCompountNBT spawnControllerNBT) {

		SpawnController spawnController = new SpawnController();

		spawnController.spawnIntervals = spawnController.readTimedIntervalsFromNBT(spawnControllerNBT.getList("spawnIntervals"));

		return spawnController;

	}

	public TimedInterval addSpawnInterval() {

		TimedInterval spawnInterval = new TimedInterval();

		// New spawn intervals use a fixed 200-tick delay and cover the full day, 0 to 24000 ticks.
		spawnInterval.setMinTimeTicks(200);
		spawnInterval.setMaxTimeTicks(200);

		spawnInterval.getFirstDate().setTicks(0);
		spawnInterval.getSecondDate().setTicks(24000);

		this.spawnIntervals.add(spawnInterval);

		return spawnInterval;

	}

	public void removeSpawnInterval(int index) {

		this.spawnIntervals.remove(index);

	}

	/**
	 * Returns the live list; edits change which interval setDelay can pick.
	 */
	public List<TimedInterval> getSpawnIntervals() {
		return this.spawnIntervals;
	}

}
