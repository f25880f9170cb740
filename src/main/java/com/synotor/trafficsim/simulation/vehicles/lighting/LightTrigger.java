/*
 * Each constant pairs a test on a ClientLightController with an on-time, which
 * ClientLightController uses to decide whether a light carrying that trigger is on and for how
 * long.
 */
package com.synotor.trafficsim.simulation.vehicles.lighting;

import java.util.function.Predicate;

public enum LightTrigger {

    INDICATOR_LEFT(c -> c.isIndicatingLeft()),
    INDICATOR_RIGHT(c -> c.isIndicatingRight()),
    BRAKING(c -> c.isBrakeLightsOn()),
    DAY(c -> !c.isDark()),
    NIGHT(c -> c.isDark()),
    REVERSING(c -> c.isReversing());

    private final Predicate<ClientLightController> isOn;

    LightTrigger(Predicate<ClientLightController> isOn) {
        this.isOn = isOn;
    }

    public boolean isOn(ClientLightController controller) {
        return isOn.test(controller);
    }

    public int getOnTicks(ClientLightController controller) {
        // BRAKING lasts 10 ticks and is renewed on every tick while braking, so the light lingers
        // briefly after braking ends; every other trigger is indefinite.
        if (this == BRAKING) return 10;

        return -1; // -1 = stay on until matches are no longer fulfilled
    }

}
