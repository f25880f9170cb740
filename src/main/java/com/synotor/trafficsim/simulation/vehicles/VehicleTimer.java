/*
 * Holds one vehicle's mutable tick counters as public fields. The constructor starts the values,
 * for example 25 ticks of despawn protection and 20 ticks until the next spawn.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.util.tuples.Tuple2d;

public class VehicleTimer
{
	public Tuple2d<Vector3i, Integer> ticksOnRoadSegmentYielding = new Tuple2d<>(new Vector3i(1000, 1000, 1000), 0);

	public int parkingTimeTicks;
	public int despawnProtectionTicks;

	public int randomTicker;

	public int ticksUntilNextSpawn;
	public int ticksSinceLastVehicleSyncPacket;

	public int gearChangeTicks;

	/**
	 * Fixed at 300 for every instance and never changed here.
	 */
	public final int maxStuckTicks = 300;
	public int       stuckTicks;

	public int                           stopAndGoWaitTimeTicks;
	public Tuple2d<Integer, Vector3i> currentStopAndGoNode;
	
	public VehicleTimer()
	{
		this.parkingTimeTicks         = 0;
		this.despawnProtectionTicks   = 25;
		this.ticksUntilNextSpawn      = 20;
		this.ticksSinceLastVehicleSyncPacket = 0;
		this.gearChangeTicks          = 0;
		this.stuckTicks               = 0;
		this.randomTicker             = 0;
	}
}
