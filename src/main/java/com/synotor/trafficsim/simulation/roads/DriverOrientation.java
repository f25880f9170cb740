/*
 * Enumerates which side a driver sits on, with NONE as a third choice; each constant carries a
 * fixed integer id that getId returns, independent of declaration order.
 */
package com.synotor.trafficsim.simulation.roads;

import com.synotor.trafficsim.util.java.CycleEnum;
import com.synotor.trafficsim.util.java.IdentifiableEnum;

public enum DriverOrientation implements IdentifiableEnum, CycleEnum<DriverOrientation>
{
    NONE(0),
    LEFT_HAND_DRIVE(1),
    RIGHT_HAND_DRIVE(2);

    private final int id;

    DriverOrientation(int id) { this.id = id; }

    @Override
    public int getId()
    {
        return id;
    }
}
