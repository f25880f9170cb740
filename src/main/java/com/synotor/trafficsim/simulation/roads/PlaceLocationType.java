/*
 * Lists what a placement targets, road or guardrail, each with a fixed integer id and a localized
 * title taken from the general GUI strings.
 */
package com.synotor.trafficsim.simulation.roads;

import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.java.CycleEnum;
import com.synotor.trafficsim.util.java.IdentifiableEnum;

public enum PlaceLocationType implements IdentifiableEnum, CycleEnum<PlaceLocationType>
{
    ROAD(0),
    GUARDRAIL(1);

    private final int id;

    PlaceLocationType(int id) { this.id = id; }

    @Override
    public int getId()
    {
        return this.id;
    }

    public String getTitle()
    {
        // Only id 0 maps to the road title; any other id falls through to the guardrail title.
        if(this.id == 0)
            return Lang.guiGeneral("road");

        return Lang.guiGeneral("guardrail");
    }
}
