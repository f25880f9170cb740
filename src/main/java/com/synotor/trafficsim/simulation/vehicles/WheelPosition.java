/*
 * A wheel's offset held as a vector, tagged with its wheel type and whether it can turn; the
 * constructor without the flag makes a wheel that cannot turn.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.util.Vector3d;

public class WheelPosition extends Vector3d
{
	private final boolean canTurn;
	private final WheelType wheelType;
	
	public WheelPosition(WheelType wheelType, double x, double y, double z, boolean canTurn)
	{
		super(x, y, z);
		this.wheelType = wheelType;
		this.canTurn = canTurn;
	}
	
	public WheelPosition(WheelType wheelType, double x, double y, double z)
	{
		this(wheelType, x, y, z, false);
	}
	
	public boolean isCanTurn()
	{
		return canTurn;
	}

	public WheelType getWheelType()
	{
		return wheelType;
	}
}
