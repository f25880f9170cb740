/*
 * Defines a wheel kind from a pack, with its model, a set of textures and a circumference (2.36 by
 * default). isValid needs an identifier and at least one texture.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.TSTexture;

import java.util.HashSet;

public class WheelType
{
	public String      name = "Wheel";
	public String            identifier;
	public final String      pack;
	public ModelStack        model;
	public HashSet<TSTexture>textureLocations = new HashSet<>();
	public float             circumference = 2.36F;

	public WheelType(final String pack)
	{
		this.pack = pack;
	}

	public boolean isValid()
	{
		return !this.textureLocations.isEmpty() && this.identifier != null;
	}
}
