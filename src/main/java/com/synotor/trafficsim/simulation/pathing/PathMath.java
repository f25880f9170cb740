package com.synotor.trafficsim.simulation.pathing;

import com.synotor.trafficsim.util.math.MathUtil;

public final class PathMath {
	/**
	 * Finds the time (measured in ticks) it takes to travel a certain distance
	 * given assumptions of initial speed, linear acceleration, and maximum speed.
	 * 
	 * @param initialSpeed       The initial speed in m/s
	 * @param linearAcceleration The rate at which speed is changed in m/s²
	 * @param targetSpeed        The target speed to reach in m/s
	 * @param distance           The distance to travel in meters
	 * @return The time, measured in ticks, to travel a specified distance
	 */
	public static double ticksToTravelDistance(double initialSpeed, double linearAcceleration, double targetSpeed,
			double distance) {
		linearAcceleration = Math.abs(linearAcceleration);
		distance = Math.max(0, distance);

		double distanceTravelled0ToMaxSpeed = targetSpeed * (targetSpeed / linearAcceleration) / 2; // distance traveled
																									// from zero to max
																									// speed
		double distanceTravelled0ToInitSpeed = initialSpeed * (initialSpeed / linearAcceleration) / 2; // distance
																										// traveled from
																										// zero to
																										// initial speed
		double distanceTravelledToReachTargetSpeed = Math
				.abs(distanceTravelled0ToMaxSpeed - distanceTravelled0ToInitSpeed); // distance
																					// traveled
																					// from
																					// starting
																					// speed
																					// to
																					// max
																					// speed

		double result;

		double time0ToInitialSpeed = (initialSpeed / linearAcceleration);

		if (distanceTravelledToReachTargetSpeed < distance) { // unit will travel faster than moving to max speed
			double time0ToTargetSpeed = 2 * distanceTravelled0ToMaxSpeed / targetSpeed;

			double distanceToTravelWhenReachedMaxSpeed = distance - distanceTravelledToReachTargetSpeed;
			double timeToTravelRemainder = distanceToTravelWhenReachedMaxSpeed / targetSpeed;

			result = Math.abs(time0ToTargetSpeed - time0ToInitialSpeed) + timeToTravelRemainder;
		} else { // unit will not travel long enough to reach max speed

			// to find the speed to travel a distance, use (new speed)^2 = 2
			// * (linear acceleration) * (distance travelled) + (initial speed)^2
			double speed = Math.sqrt(2 * linearAcceleration * (distance + distanceTravelled0ToInitSpeed)), timeOfSpeed;

			timeOfSpeed = speed / linearAcceleration;
			result = Math.abs(timeOfSpeed - time0ToInitialSpeed);
		}

		return Double.isNaN(result) ? -1 : result;
	}

	/**
	 * Finds the total amount of distance travelled given the amount of ticks that
	 * have passed.
	 * 
	 * @param initialSpeed       The initial speed in m/s
	 * @param linearAcceleration The rate at which speed is changed in m/s²
	 * @param targetSpeed        The target speed to reach in m/s
	 * @param ticks              The amount of ticks that have passed
	 * @return The amount of distance travelled in meters
	 */
	public static double distanceTravelledInTicks(double initialSpeed, double linearAcceleration, double targetSpeed,
			double ticks) {
		double speedAtTicks = speedAtTicks(initialSpeed, linearAcceleration, targetSpeed, ticks);
		linearAcceleration = Math.abs(linearAcceleration);

		double distanceTravelled0ToInitSpeed = initialSpeed * divideReturn0(initialSpeed, linearAcceleration) / 2; // distance
																													// traveled
																													// from
																													// zero
																													// to
																													// initial
																													// speed
		double distanceTravelled0ToMaxSpeed = targetSpeed * divideReturn0(targetSpeed, linearAcceleration) / 2; // distance
																												// traveled
																												// from
																												// zero
																												// to
																												// max
																												// speed

		double distance;
		double time0ToInitialSpeed = divideReturn0(initialSpeed, linearAcceleration);
		double time0ToMaxSpeed = divideReturn0(targetSpeed, linearAcceleration);

		// figure out how much it took to reach max speed to get end distance
		if (speedAtTicks == targetSpeed) { // unit will travel faster than moving to max speed
			// already determined at what point the unit reached max speed
			// distance travelled to reach max speed
			distance = distanceTravelled0ToMaxSpeed - distanceTravelled0ToInitSpeed;

			// distance traveled after reaching max speed
			distance += targetSpeed * (ticks - (time0ToMaxSpeed - time0ToInitialSpeed));
		} else if (linearAcceleration == 0) { // unit keeps a constant speed
			distance = speedAtTicks * ticks;
		} else { // unit will not travel long enough to reach max speed
			// initial speed + amount of speed added (1/2 current speed determines average)
			double averageSpeed = speedAtTicks * (time0ToInitialSpeed + ticks) / 2;
			distance = averageSpeed - distanceTravelled0ToInitSpeed;
		}

		return Math.abs(distance);
	}

	private static double divideReturn0(double a, double b) {
		if (b == 0)
			return 0;
		return a / b;
	}

	public static double ticksToReachSpeed(double initialSpeed, double linearAcceleration, double targetSpeed) {
		if (initialSpeed == targetSpeed) {
			return 0;
		}

		if (linearAcceleration == 0) {
			return -1;
		}

		linearAcceleration = Math.abs(linearAcceleration);
		return Math.abs(targetSpeed - initialSpeed) / linearAcceleration;
	}

	public static double speedAtTicks(double initialSpeed, double linearAcceleration, double targetSpeed, double ticks) {
		return MathUtil.clamp(linearAcceleration * ticks + initialSpeed, 0, targetSpeed);
	}

	public static double speedAtDistance(double initialSpeed, double linearAcceleration, double targetSpeed,
			double distance) {
		if (linearAcceleration == 0) {
			return initialSpeed;
		}

		distance = Math.max(0, distance);

		double distanceTravelled0ToMaxSpeed = targetSpeed * (targetSpeed / linearAcceleration) / 2; // distance traveled
																									// from zero to max
																									// speed
		double distanceTravelled0ToInitSpeed = initialSpeed * (initialSpeed / linearAcceleration) / 2; // distance
																										// traveled from
																										// zero to
																										// initial speed
		double distanceTravelledToReachTargetSpeed = Math
				.abs(distanceTravelled0ToMaxSpeed - distanceTravelled0ToInitSpeed); // distance
																					// traveled
																					// from
																					// starting
																					// speed
																					// to
																					// max
																					// speed

		if (distanceTravelledToReachTargetSpeed <= distance) { // unit will travel faster than moving to max speed
			return targetSpeed;
		} else { // unit will not travel long enough to reach max speed
			// to find the speed to travel a distance, use (new speed)^2 =
			// 2 * (linear acceleration) * (distance travelled) + (initial
			// speed)^2
			return Math.sqrt(2 * linearAcceleration * (distance + distanceTravelled0ToInitSpeed));
		}
	}
}
