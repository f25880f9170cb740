/*
 * Holds an optional traffic-light context for a canvas element; the nested TrafficLight type
 * declares no members.
 */
package com.synotor.trafficsim.simulation.canvas;

public class TSCanvasElementContext {

    private TrafficLight trafficLightContext;


    public static class TrafficLight {

    }

    public TrafficLight getTrafficLightContext() { return this.trafficLightContext; }
    public void setTrafficLightContext(TrafficLight trafficLightContext) { this.trafficLightContext = trafficLightContext; }
}
