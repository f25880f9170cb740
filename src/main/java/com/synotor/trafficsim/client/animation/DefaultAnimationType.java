/*
 * Names built-in animation kinds for bus arrival and departure.
 */
package com.synotor.trafficsim.client.animation;

public enum DefaultAnimationType
{
    BUS_ARRIVE,
    BUS_DEPART
}
