package com.synotor.trafficsim.simulation.vehicles.communication;

import java.util.function.Supplier;

/**
 * What a link's update decided for this tick: accepted, rejected, or uncertain (the link stays as
 * it is). An accepted result may cap how far ego paths and how fast it drives.
 */
public class UpdateResult {

    public static final UpdateResult UNCERTAIN_RESULT = new UpdateResult(null, Double.MAX_VALUE, null);

    private final Boolean accepted;
    private final double maxPathingDistance;
    private final Supplier<Double> speedLimit;

    private UpdateResult(Boolean accepted, double maxPathingDistance, Supplier<Double> speedLimit) {
        this.accepted = accepted;
        this.maxPathingDistance = maxPathingDistance;
        this.speedLimit = speedLimit;
    }

    /**
     * No pathing limit and no speed limit until the with methods add them.
     */
    public static UpdateResult of(boolean accepted) {
        return new UpdateResult(accepted, Double.MAX_VALUE, null);
    }

    public UpdateResult withMaxPathingDistance(double maxPathingDistance) {
        return new UpdateResult(accepted, maxPathingDistance, speedLimit);
    }

    public UpdateResult withSpeedLimit(Supplier<Double> speedLimit) {
        return new UpdateResult(accepted, maxPathingDistance, speedLimit);
    }

    public boolean isUncertain() {
        return accepted == null;
    }

    public boolean isAccepted() {
        return accepted != null && accepted;
    }

    /**
     * Double.MAX_VALUE means the link does not limit pathing.
     */
    public double getMaxPathingDistance() {
        return maxPathingDistance;
    }

    /**
     * Null when the link sets no speed limit.
     */
    public Supplier<Double> getSpeedLimit() {
        return speedLimit;
    }
}
