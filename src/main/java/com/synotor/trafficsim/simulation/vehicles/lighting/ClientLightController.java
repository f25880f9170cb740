/*
 * Drives the lights of a client-side vehicle entity and its trailers. The map of lights to
 * remaining ticks is the on-state: a light is on while it has an entry, holding either a countdown
 * or -1 for indefinite. Each tick counts down the timed lights, works out darkness and brake state
 * from the world and the entity, then recomputes every light from its triggers. The LightTrigger
 * predicates read isDark, isBrakeLightsOn and the indicator and reversing flags from this
 * controller, so those must be updated before updateAllLights. The indicator and reversing setters
 * recompute the lights at once.
 */
package com.synotor.trafficsim.simulation.vehicles.lighting;

import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ClientLightController extends LightController {

    /**
     * Read by the DAY and NIGHT triggers.
     */
    private boolean isDark;
    /**
     * Read by the BRAKING trigger.
     */
    private boolean isBrakeLightsOn;

    // < Light, Remaining ticks on >
    // < -1, indefinite >
    private HashMap<Light, Integer> lightOnTimesMap = new HashMap<>();

    private VehicleEntity vehicleEntity;

    /**
     * Consecutive ticks in which neither checked point could see the sky; reset to 0 as soon as
     * one can.
     */
    private int ticksCannotSeeSky = 0;

    public ClientLightController(VehicleEntity vehicleEntity) {
        this.vehicleEntity = vehicleEntity;
    }

    @Override
    public void tick() {
        // Update stored remaining light times
        for (Light light : new HashSet<>(lightOnTimesMap.keySet())) {
            // Iterating over a copy of the keys lets turnLightOff remove entries during the loop.
            int timeOn = lightOnTimesMap.get(light);
            // Indefinite lights (-1) are left alone here.
            if (timeOn < 0) continue;

            // Once braking stops, a brake light held at 10 counts down 9, 8 … 1 and is removed on
            // the 10th tick.
            if (timeOn - 1 == 0) {
                turnLightOff(light);
            } else {
                lightOnTimesMap.put(light, timeOn - 1);
            }
        }

        // The middle of the vehicle doesn't really ever see the sky, so we add a small, invisible extension to the front
        Vector3d frontPos = vehicleEntity.position().add(
                MathUtil.calculateViewVector(vehicleEntity.getXRot(), vehicleEntity.getYRot()).normalize().multiply(4)
        ).add(0, 1, 0);

        // Check if it is dark
        boolean canSeeSky = vehicleEntity.getWorld().canSeeSky(vehicleEntity.blockPosition().above()) ||
                vehicleEntity.getWorld().canSeeSky(new BlockPos(frontPos));
        if (!canSeeSky) {
            ticksCannotSeeSky++;
        } else {
            ticksCannotSeeSky = 0;
        }
        // More than 30 ticks without sky means the 31st covered tick in a row is the first one
        // treated as dark.
        this.isDark = vehicleEntity.getWorld().isNight() || vehicleEntity.getWorld().isRaining() ||
                vehicleEntity.getWorld().isThundering() || ticksCannotSeeSky > 30;

        boolean isSlowingDown = vehicleEntity.isSlowingDown();
        boolean isStopped = vehicleEntity.isStopped();
        // Pitch beyond 2 degrees either way counts as an incline.
        boolean isStoppedOnIncline = isStopped && Math.abs(vehicleEntity.getXRot()) > 2F;

        isBrakeLightsOn = isSlowingDown || isStoppedOnIncline || (isStopped && vehicleEntity.brakeWhenStopped());

        // Update all lights
        updateAllLights();
    }

    // Turns the light on indefinitely
    public void turnLightOn(Light light) {
        lightOnTimesMap.put(light, -1);
    }

    public void turnLightOn(Light light, int timeTicks) {
        lightOnTimesMap.put(light, timeTicks);
    }

    public void turnLightOff(Light light) {
        lightOnTimesMap.remove(light);
    }

    public boolean isLightOn(Light light) {
        // Any entry counts as on, whether it holds a countdown or -1.
        return lightOnTimesMap.containsKey(light);
    }

    public void setIndicatingLeft(boolean indicatingLeft) {
        // Recomputes at once so indicator triggers take effect without waiting for the next tick.
        this.indicatingLeft = indicatingLeft;
        // Update all lights
        updateAllLights();
    }

    public void setIndicatingRight(boolean indicatingRight) {
        this.indicatingRight = indicatingRight;
        updateAllLights();
    }

    public void setReversing(boolean reversing) {
        this.isReversing = reversing;
        updateAllLights();
    }

    private void updateAllLights() {
        for (Light light : getLights()) {
            int onTime = getUpdatedLightOnTime(light);
            // 0 means no active trigger and no countdown left.
            if (onTime != 0) {
                turnLightOn(light, onTime);
            } else {
                turnLightOff(light);
            }
        }
    }

    private int getUpdatedLightOnTime(Light light) {
        // Keeps the longest finite on-time among the triggers that are currently active.
        int onTimeTicks = 0;
        for (LightTrigger lt : light.getLightTriggers()) {
            if (lt.isOn(this)) {
                int onTime = lt.getOnTicks(this);
                // An active indefinite trigger wins over any timed one.
                if (onTime == -1) {
                    // 'Indefinitely on' is non-negotiable
                    return -1;
                } else if (onTime > onTimeTicks) {
                    onTimeTicks = onTime;
                }
            }
        }

        // A light that is still counting down stays on for its remaining ticks
        if (onTimeTicks == 0) {
            // A light with no active trigger but 4 ticks left keeps 4, so recomputing never cuts a
            // countdown short; a -1 entry is not kept, so such a light turns off as soon as its
            // trigger stops.
            Integer curTicks = lightOnTimesMap.get(light);
            if (curTicks != null && curTicks > 0) {
                onTimeTicks = curTicks;
            }
        }

        return onTimeTicks;
    }

    public List<Light> getLights() {
        // Rebuilt on every call, with the main vehicle's lights first and then each trailer's; a
        // null vehicle type adds nothing.
        List<Light> lights = new ArrayList<>();
        // Add all main car lights
        if (vehicleEntity.getVehicleType() != null) lights.addAll(vehicleEntity.getVehicleType().lights);
        // Do the same for all trailers
        for (Trailer t : vehicleEntity.getTrailers()) {
            lights.addAll(t.getTrailerType().lights);
        }
        return lights;
    }

    public boolean isDark() {
        return isDark;
    }

    public boolean isBrakeLightsOn() {
        return isBrakeLightsOn;
    }

}
