/*
 * Immutable bundle of size, tracking range, update interval and name for a custom entity type;
 * newVehicleInstance uses name as the key into EntityRegistry.TYPES.
 */
package com.synotor.cmf.entity;

public class WrapperEntityType
{
    public final float entityWidth, entityHeight;
    public final int clientTrackingRange, updateInterval;
    public final String name;

    public WrapperEntityType(float entityWidth, float entityHeight, int clientTrackingRange, int updateInterval, String name)
    {
        this.entityWidth = entityWidth;
        this.entityHeight = entityHeight;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.name = name;
    }
}
