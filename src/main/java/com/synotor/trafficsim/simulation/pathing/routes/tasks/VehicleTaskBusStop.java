/*
 * Runs a bus stop as a timed wait that also drives the vehicle's arrive and depart animations,
 * both looked up from the vehicle type's default animation map. Each tick, execute checks the
 * tracker's running tick count to swap animations, then defers to the inherited wait, which
 * decides when the task finishes; at that point both animations are cleared.
 */
package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.client.animation.DefaultAnimationType;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

public class VehicleTaskBusStop extends VehicleTaskWait {

    public VehicleTaskBusStop() {
    }

    @Override
    public Type getType() {
        return Type.BUS_STOP;
    }

    @Override
    public boolean execute(Vehicle vehicle, TaskTracker taskTracker) {

        /*
         * The arrive animation starts after 40 ticks; the depart animation starts so that it ends 40 ticks before the wait is over.
         */
        if (taskTracker.getTicksRunning() == 40) {

            // Any depart animation still attached is removed first so the two never play together;
            // only the update in playAnimAndUpdate pushes the change to the vehicle.
            removeAnimationsWithoutUpdate(vehicle, getAnim(vehicle, false));
            playAnimAndUpdate(vehicle, getAnim(vehicle, true));

        } else {
            Animation departAnim = getAnim(vehicle, false);
            if (departAnim != null) {
                int animDurationTicks = departAnim.getTotalDurationTicks();
                // With the default 200 wait ticks and a 60-tick depart animation, this matches at
                // tick 200 - 60 - 40 = 100. A computed start of exactly 40 is taken by the arrive
                // branch instead, so no depart animation is started then.
                if (getWaitTicks() - animDurationTicks - 40 == taskTracker.getTicksRunning()) {

                    removeAnimationsWithoutUpdate(vehicle, getAnim(vehicle, true));
                    playAnimAndUpdate(vehicle, departAnim);
                }
            }
        }
        // Run super command
        if (super.execute(vehicle, taskTracker)) {

            // Remove anims and continue
            removeAnimationsWithoutUpdate(vehicle, getAnim(vehicle, true), getAnim(vehicle, false));
            // Called once after both removals so the vehicle picks up the cleared state before the
            // task reports it is done.
            vehicle.updateAnimations();
            return true;
        }
        return false;
    }

    private void playAnimAndUpdate(Vehicle vehicle, Animation animToPlay) {
        if (animToPlay != null) {
            vehicle.getAnimationPlayer().putAnimation(animToPlay);
        }
        vehicle.updateAnimations();
    }

    private void removeAnimationsWithoutUpdate(Vehicle vehicle, Animation... animations) {
        for (Animation anim : animations) {
            if (anim != null) {
                vehicle.getAnimationPlayer().removeAnimation(anim);
            }
        }
    }

    /**
     * Callers treat a null result as no animation to add or remove.
     */
    private Animation getAnim(Vehicle vehicle, boolean arrive) {
        String animId = vehicle.getVehicleType().defaultAnimationMap.get(arrive ? DefaultAnimationType.BUS_ARRIVE : DefaultAnimationType.BUS_DEPART);
        return (Animation) GlobalSimulationData.getEntry(null, GlobalDataType.ANIMATION, animId);
    }

}
