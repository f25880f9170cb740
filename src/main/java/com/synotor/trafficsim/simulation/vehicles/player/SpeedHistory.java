/*
 * Holds a bounded list of per-tick speeds, newest last. record appends one value per tick; each
 * query walks backward from the newest value over at most the requested number of samples, using
 * fewer when fewer are stored.
 */
package com.synotor.trafficsim.simulation.vehicles.player;

import com.synotor.trafficsim.util.math.MathUtil;

import java.util.Iterator;
import java.util.LinkedList;

public class SpeedHistory {

	private final int maxTicksToRecord;

	private LinkedList<Double> lastSpeeds = new LinkedList<>();

	public SpeedHistory(int maxTicksToRecord) {
		this.maxTicksToRecord = maxTicksToRecord;
	}

	public void record(double speed) {
		// When full, the oldest sample goes first, capping the list at maxTicksToRecord.
		if (lastSpeeds.size() == maxTicksToRecord) {
			lastSpeeds.removeFirst();
		}

		lastSpeeds.addLast(speed);
	}

	/**
	 * Rises minus falls between adjacent samples: speeds 3, 5, 8 (oldest first) with ticks 3 give
	 * 2.
	 */
	public int getAccelerationTrend(int ticks) {
		int trend = 0;

		Double lastSpeed = null;

		int count = 0;
		Iterator<Double> iterator = lastSpeeds.descendingIterator();
		while (iterator.hasNext() && count < ticks) {
			final double speed = iterator.next();
			if (lastSpeed != null) {
				if (lastSpeed > speed) {
					trend++;
				} else if (lastSpeed < speed) {
					trend--;
				}
			}

			lastSpeed = speed;
			count++;
		}

		return trend;
	}

	public double getAverageSpeedGain(int ticks) {
		double trend = 0;

		Double lastSpeed = null;

		int count = 0;
		Iterator<Double> iterator = lastSpeeds.descendingIterator();
		while (iterator.hasNext() && count < ticks) {
			final double speed = iterator.next();
			if (lastSpeed != null) {
				// The sum telescopes to newest minus oldest sample read: 3, 5, 8 gives 5.
				trend += lastSpeed - speed;
			}

			lastSpeed = speed;
			count++;
		}

		return trend;
	}

	public double maxSpeedOverInterval(int ticks) {
		// Starting at 0 makes an empty history return 0.
		double result = 0;
		int count = 0;
		Iterator<Double> iterator = lastSpeeds.descendingIterator();
		while (iterator.hasNext() && count < ticks) {
			result = Math.max(result, iterator.next());
			count++;
		}

		return result;
	}

	public double averageSpeedOverInterval(int ticks) {
		double result = 0;
		int count = 0;
		Iterator<Double> iterator = lastSpeeds.descendingIterator();
		while (iterator.hasNext() && count < ticks) {
			result += iterator.next();
			count++;
		}

		// Divides by ticks, not by samples read: two samples summing 10 with ticks 4 give 2.5.
		return MathUtil.divide(result, ticks, 0);
	}

	public boolean isEmpty() {
		return lastSpeeds.isEmpty();
	}

	public void clear() {
		lastSpeeds.clear();
	}

	public int getMaxTicksToRecord() {
		return maxTicksToRecord;
	}
}
