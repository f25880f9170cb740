package com.synotor.trafficsim.simulation.signs;

@Deprecated
public abstract class SignAsset {

	/** X position of the asset on the sign data texture */
	public int x;

	/** Y position of the asset on the sign data texture */
	public int y;

	/** Scale of the asset */
	public float scale = 1;

	/** Rotation of the asset */
	public float rotation = 0;
}
