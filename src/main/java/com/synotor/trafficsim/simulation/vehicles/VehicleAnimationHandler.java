/*
 * Keeps a vehicle's rain animation in step with the world's weather. Each tick reduces the weather
 * to a code and compares it with the last one seen; only on a change, or on the first tick, does
 * it look up the vehicle type's rain animation and either add it or ease it out.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.client.animation.DefaultAnimationType;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;

public class VehicleAnimationHandler {

    private final Vehicle vehicle;
    private TrafficSimulation simulation;
    private WrapperWorld world;

    /**
     * Starts true so the first tick applies the animation even when the weather code equals the
     * initial 0.
     */
    private boolean shouldUpdateRainAnim = true;
    private int lastWeatherId = 0;

    public VehicleAnimationHandler(Vehicle vehicle) {
        this.vehicle = vehicle;
        this.simulation = vehicle.getSimulation();
        this.world = simulation.getWorld();
    }

    public void tick() {
        tryUpdateRainAnim();
    }

    private void tryUpdateRainAnim() {
        int curWeatherId = getCurrentWeatherId();
        if (curWeatherId != lastWeatherId) {
            lastWeatherId = curWeatherId;
            shouldUpdateRainAnim = true;
        }
        if (!shouldUpdateRainAnim) {
            return;
        }
        // The flag is cleared before the lookups, so a missing animation is not retried until the
        // weather code changes again.
        shouldUpdateRainAnim = false;

        String rainAnimId = vehicle.getVehicleType().defaultAnimationMap.get(DefaultAnimationType.WEATHER_RAIN);
        if (rainAnimId == null) {
            return;
        }

        Animation rainAnim = (Animation) GlobalSimulationData.getEntry(null, GlobalDataType.ANIMATION, rainAnimId);
        if (rainAnim == null) {
            return;
        }

        // A change to code 2 (thunder without rain) still takes the removal branch, because only
        // isRaining is checked here.
        if (world.isRaining()) {
            vehicle.getAnimationPlayer().putAnimation(rainAnim);
        } else {
            vehicle.getAnimationPlayer().removeAnimationEaseOut(rainAnim.getGlobalDataID());
        }

        // Update the animations of the vehicle
        vehicle.updateAnimations();
    }

    /**
     * Rain wins over thunder, so raining and thundering together gives 1, not 2.
     */
    private int getCurrentWeatherId() {
        if (world.isRaining()) {
            return 1;
        }
        if (world.isThundering()) {
            return 2;
        }
        return 0;
    }

}
