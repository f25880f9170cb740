package com.synotor.trafficsim.simulation.vehicles.properties;

import java.util.List;

/**
 * Interface for objects that hold a list of {@link Properties.Property}
 * entries used to detect matching vehicles or entities.
 */
public interface IPropertyDetector
{
	/**
	 * @return the properties of this detector.
	 */
	public List<Properties.Property> getProperties();

	/**
	 * Changes the list of vehicle properties of this detector.
	 */
	public void setProperties(List<Properties.Property> properties);

	/**
	 * Gets called when the properties edit screen is closed.
	 */
	public void onEditScreenClosed();

	/**
	 * @return whether using the vehicle properties detector will only
	 * check for vehicle property related property types.
	 */
	public boolean onlyDetectVehicleProperties();
}
