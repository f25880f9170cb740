/*
 * Holds the vehicle entity type in a static field that stays null until something assigns it.
 */
package com.synotor.trafficsim.entity;

public class TSEntityTypes
{
    public static VehicleEntity VEHICLE_ENTITY;
}
