/*
 * Keeps a list of timed intervals for parking and hands back one that fits the simulation's
 * current time, or null. The list goes to packets and tags through the shared helpers of the
 * parent class. decode and readFromNBT build a fresh controller and replace its list with the one
 * they read.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;

import java.util.ArrayList;
import java.util.List;

public class ParkingController extends TimedIntervalController {

	private List<TimedInterval> parkingIntervals = new ArrayList<>();

	public TimedInterval getSuitableParkingInterval(TrafficSimulation simulation) {

		// The selection gets a copy of the list, so it never receives the stored list itself.
		TimeSpan timeSpan = this.getSuitableInterval(simulation.getWorld(), new ArrayList<>(this.parkingIntervals), true);

		// A null result stays null; any other result is cast to TimedInterval.
		return timeSpan != null ? (TimedInterval)timeSpan : null;

	}

	public void encode(PacketBuffer buffer) {

		this.encodeTimedIntervals(buffer, this.parkingIntervals);

	}

	public static ParkingController decode(PacketBuffer buffer) {

		ParkingController parkingController = new ParkingController();

		parkingController.parkingIntervals = parkingController.decodeTimedIntervals(buffer);

		return parkingController;

	}

	public WrapperCompountNBT createNBT() {

		WrapperCompountNBT parkingControllerNBT = new WrapperCompountNBT();

		parkingControllerNBT.put("parkingIntervals", this.createTimedIntervalsNBT(this.parkingIntervals));

		return parkingControllerNBT;

	}

	public static ParkingController readFromNBT(WrapperCompountNBT spawnControllerNBT) {

		ParkingController parkingController = new ParkingController();

		parkingController.parkingIntervals = parkingController.readTimedIntervalsFromNBT(spawnControllerNBT.getList("parkingIntervals"));

		return parkingController;

	}

	public TimedInterval addParkingInterval() {

		TimedInterval parkingInterval = new TimedInterval();

		// At 20 ticks per second, new intervals last between 600 ticks (30 s) and 6000 ticks (5
		// min).
		parkingInterval.setMinTimeTicks(20 * 30);
		parkingInterval.setMaxTimeTicks(20 * 60 * 5);

		// Ticks 0 to 24000 span the whole in-game day, so a new interval fits at any time until it
		// is edited.
		parkingInterval.getFirstDate().setTicks(0);
		parkingInterval.getSecondDate().setTicks(24000);

		this.parkingIntervals.add(parkingInterval);

		return parkingInterval;

	}

	/**
	 * List.remove throws IndexOutOfBoundsException for an index outside 0..size-1.
	 */
	public void removeParkingInterval(int index) {

		this.parkingIntervals.remove(index);

	}

	/**
	 * Returns the live list, so changes made through it act on this controller directly.
	 */
	public List<TimedInterval> getParkingIntervals() {
		return this.parkingIntervals;
	}

}
