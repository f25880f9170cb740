package com.synotor.trafficsim.simulation.trafficlights;

/**
 * Position and rotation offsets. The copy constructor copies all six fields.
 */
public class Offset
{
	public float xOffset;
	public float yOffset;
	public float zOffset;
	public float xRotation;
	public float yRotation;
	public float zRotation;

	public Offset() { }

	public Offset(Offset offset)
	{
		this(offset.xOffset, offset.yOffset, offset.zOffset, offset.xRotation, offset.yRotation,
				offset.zRotation);
	}

	public Offset(
			float xOffset, float yOffset, float zOffset, float xRotation, float yRotation,
			float zRotation)
	{
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.zOffset = zOffset;
		this.xRotation = xRotation;
		this.yRotation = yRotation;
		this.zRotation = zRotation;
	}

	public boolean isEmpty()
	{
		// Exact float comparison, so -0.0 counts as zero and any tiny value does not.
		return xOffset == 0 && yOffset == 0 && zOffset == 0 && yRotation == 0 && xRotation == 0
				&& zRotation == 0;
	}

	/**
	 * No tolerance, and a NaN field is never equal. other must not be null.
	 */
	public boolean isSameAs(Offset other)
	{
		return this.xOffset == other.xOffset && this.yOffset == other.yOffset
				&& this.zOffset == other.zOffset && this.yRotation == other.yRotation
				&& this.xRotation == other.xRotation && this.zRotation == other.zRotation;
	}
}
