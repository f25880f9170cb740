package com.synotor.trafficsim.simulation.collision;

/**
 * MOTIONLESS expects movement to resume, MOTIONLESS_INDEFINITELY does not.
 */
public enum MotionState {
    /**
     * No motion for this Obstacle, but there is indication there will be some in the future
     */
    MOTIONLESS,
    /**
     * Motion for this Obstacle is definitely not going to happen
     */
    MOTIONLESS_INDEFINITELY,

    /**
     * The reason for the obstacle being motionless is it waiting for a green traffic light
     */
    STOPPING_FOR_TRAFFIC_LIGHT,
}
