/*
 * Immutable pair of a distance and an angle, built by ReedsShepp's polar conversion.
 */
package com.synotor.trafficsim.simulation.pathing.algorithms.reedsshepp;

public class PolarCoordinates {

    public final float radius;
    public final float theta;

    public PolarCoordinates(float radius , float theta){

        this.radius = radius;
        this.theta = theta;
    }

}
