/*
 * The result of RouteProvider.getRoute. It holds the route, where null means the provider has no
 * more routes, and the pointer for the next request. It also holds a repeating flag, which Journey
 * reads to reset its current pointer to 0.
 */
package com.synotor.trafficsim.simulation.pathing.routes;

import javax.annotation.Nullable;

public class RouteGenResult {
    @Nullable
    private final Route route;

    private final int nextPointer;

    private boolean isRepeating = false;

    public RouteGenResult(@Nullable Route route, int nextPointer) {
        this.route = route;
        this.nextPointer = nextPointer;
    }

    /*
     * Getters and Setters
     */

    @Nullable
    public Route getRoute() {
        return this.route;
    }

    public int getNextPointer() {
        return this.nextPointer;
    }

    public boolean isRepeating() {
        return this.isRepeating;
    }

    /**
     * Returns this, so the flag can be chained onto the constructor call.
     */
    public RouteGenResult setRepeating(boolean isRepeating) {
        this.isRepeating = isRepeating;
        return this;
    }

}
