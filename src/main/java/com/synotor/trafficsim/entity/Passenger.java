/*
 * Describes one passenger as either a real entity, known by its id, or a skin texture, with an
 * entity id of -1 meaning no entity.
 */
package com.synotor.trafficsim.entity;

import com.synotor.trafficsim.pack.TSTexture;

import javax.annotation.Nullable;

public class Passenger
{
    @Nullable
    private int entityId = -1;
    @Nullable
    private TSTexture passengerSkin;

    public Passenger(int entityId)
    {
        this.entityId = entityId;
    }

    /**
     * A passenger built from a skin keeps the entity id of -1.
     */
    public Passenger(TSTexture passengerSkin)
    {
        this.passengerSkin = passengerSkin;
    }

    /**
     * Passing -1 to the int constructor also gives a passenger that reads as not being an entity.
     */
    public boolean isEntityPassenger()
    {
        return entityId != -1;
    }

    public int getEntityId()
    {
        return entityId;
    }

    public TSTexture getPassengerSkin()
    {
        return passengerSkin;
    }
}
