/*
 * Holds the parameters of a data request: a fixed radius, whether all data is wanted, a
 * per-request item limit of 30 and a tick delay set by chaining. It also holds a flag that can
 * only go from false to true.
 */
package com.synotor.trafficsim.network;

public class TrafficSimulationDataRequest {

    public final int radius;
    public final boolean isRequestingAllData;
    private boolean noDataFoundInRadius;

    public final int itemLimit = 30;

    private int ticksBeforeRequestWillBeMet;

    public TrafficSimulationDataRequest(int radius, boolean isRequestingAllData) {
        this.radius = radius;
        this.isRequestingAllData = isRequestingAllData;
    }

    /**
     * Returns this so the delay can be set in the same expression as the constructor. The delay is
     * 0 until this is called.
     */
    public TrafficSimulationDataRequest setTicksBeforeRequestWillBeMet(int ticksBeforeRequestWillBeMet) {
        this.ticksBeforeRequestWillBeMet = ticksBeforeRequestWillBeMet;
        return this;
    }

    public int getTicksBeforeRequestWillBeMet() {
        return ticksBeforeRequestWillBeMet;
    }

    /**
     * Marks that no data was found in the radius
     */
    public void setNoDataFoundInRadius() {
        this.noDataFoundInRadius = true;
    }

    public boolean isNoDataFoundInRadius() {
        return this.noDataFoundInRadius;
    }
}
