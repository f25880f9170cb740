/*
 * Holds one string constant, TRAFFIC_SIM_SETTINGS, whose value is "settings".
 */
package com.synotor.trafficsim.client;

public class TSKeys {

    public static final String TRAFFIC_SIM_SETTINGS = "settings";
}
