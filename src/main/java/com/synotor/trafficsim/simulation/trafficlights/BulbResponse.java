/*
 * Enumerates the three responses a bulb can ask of drivers, each with a numeric id and a display
 * title; byId looks a constant up by id, and next steps through the constants in declaration
 * order.
 */
package com.synotor.trafficsim.simulation.trafficlights;

import javax.annotation.Nullable;

public enum BulbResponse {
    GO(0, "Drive"),
    STOP(1, "Stop"),
    STOP_AND_GO(2, "Stop & Go");

    private final int id;
    private final String title;

    @Nullable
    public static BulbResponse byId(int id){
        // Scans the constants in order; an id that matches none, such as 3 or -1, returns null.
        for(BulbResponse br:BulbResponse.values())
            if(br.id == id)
                return br;
        return null;
    }

    BulbResponse(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public BulbResponse next(){
        // The loop stops one before the last constant so that values()[i+1] stays in range;
        // STOP_AND_GO falls through and wraps to GO.
        for(int i=0;i<values().length-1;i++)
            if(this == values()[i])
                return values()[i+1];
        return values()[0];
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
