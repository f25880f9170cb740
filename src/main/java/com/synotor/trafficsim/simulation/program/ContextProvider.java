/*
 * Holds the objects that one run of a program can act on: the simulation, which every constructor
 * sets, plus an optional traffic light controller, vehicle, display provider, animation provider,
 * canvas element, detector and the last block stack element. Each setter returns this, so a
 * context is usually built by chaining calls after the constructor. The copy constructor lets a
 * derived context change its own fields without touching the source. The objects themselves stay
 * shared between the two contexts.
 */
package com.synotor.trafficsim.simulation.program;

import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.simulation.canvas.TSCanvasElement;
import com.synotor.trafficsim.simulation.canvas.display.DisplayProvider;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

public class ContextProvider {

    /**
     * The simulation, this is set by the constructor.
     */
    private TrafficSimulation simulation;

    /**
     * The {@link TrafficLightController}, this can be null.
     */
    private TrafficLightController trafficLightController;

    /**
     * The {@link Vehicle}, this can be null.
     */
    private Vehicle vehicle;

    /**
     * The {@link DisplayProvider}, this can be null.
     */
    private DisplayProvider displayProvider;

    /**
     * The {@link AnimationProvider}, this can be null.
     */
    private AnimationProvider animationProvider;

    /**
     * The {@link TSCanvasElement}, this can be null.
     */
    private TSCanvasElement canvasElement;

    /**
     * The last {@link BlockStackElement} in the stack for this execution of the program. This can be null.
     */
    private BlockStackElement lastBlockStackElement;

    /**
     * The {@link Detector} of this context. This can be null.
     */
    private Detector detector;

    /**
     * Only the simulation is set here; every other field stays null until its setter is called.
     */
    public ContextProvider(TrafficSimulation simulation) {
        this.simulation = simulation;
    }

    /**
     * Copies each reference field by field, so later setter calls on either context do not affect
     * the other.
     */
    public ContextProvider(ContextProvider cp) {
        this.simulation = cp.simulation;
        this.trafficLightController = cp.trafficLightController;
        this.vehicle = cp.vehicle;
        this.displayProvider = cp.displayProvider;
        this.animationProvider = cp.animationProvider;
        this.canvasElement = cp.canvasElement;
        this.lastBlockStackElement = cp.lastBlockStackElement;
        this.detector = cp.detector;
    }

    public TrafficSimulation getSimulation() {
        return simulation;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public TrafficLightController getTrafficLightController() {
        return trafficLightController;
    }

    public DisplayProvider getDisplayProvider() {
        return displayProvider;
    }

    public AnimationProvider getAnimationProvider() {
        return animationProvider;
    }

    public TSCanvasElement getCanvasElement() {
        return canvasElement;
    }

    public BlockStackElement getLastBlockStackElement() {
        return lastBlockStackElement;
    }

    public Detector getDetector() {
        return detector;
    }

    /**
     * The vehicle also fills the display and animation provider slots, but only where they are
     * still null. For example, setDisplayProvider(d).setVehicle(v) keeps d, while
     * setVehicle(v).setDisplayProvider(d) ends with d replacing v. Passing null leaves null slots
     * null.
     */
    public ContextProvider setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        if(displayProvider == null) displayProvider = vehicle;
        if(animationProvider == null) animationProvider = vehicle;
        return this;
    }

    public ContextProvider setTrafficLightController(TrafficLightController controller) {
        this.trafficLightController = controller;
        return this;
    }

    public ContextProvider setDisplayProvider(DisplayProvider displayProvider) {
        this.displayProvider = displayProvider;
        return this;
    }

    public ContextProvider setAnimationProvider(AnimationProvider animationProvider) {
        this.animationProvider = animationProvider;
        return this;
    }

    public ContextProvider setCanvasElement(TSCanvasElement canvasElement) {
        this.canvasElement = canvasElement;
        return this;
    }

    /**
     * Replaces the stored element outright; the context keeps one element, not a stack.
     */
    public ContextProvider setLastBlockStackElement(BlockStackElement lastBlockStackElement) {
        this.lastBlockStackElement = lastBlockStackElement;
        return this;
    }

    public ContextProvider setDetector(Detector detector) {
        this.detector = detector;
        return this;
    }

}
