package com.synotor.trafficsim.simulation.pathing.algorithms.reedsshepp;

//Path Element

class ReedSheppPathElement {

    //Length of current element of the path
    float value;

    //Indicates what steering to take (Left, right, none)
    int steering;

    //Indicates what gear to use (Forward, Reverse)
    int gear;

    public ReedSheppPathElement(float value , int steering , int gear ) {
        this.value = value;
        this.steering = steering;
        this.gear = gear;
    }
}
