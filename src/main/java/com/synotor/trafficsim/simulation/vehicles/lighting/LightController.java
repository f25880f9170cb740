/*
 * Holds the indicator and reversing flags that LightTrigger reads; ServerLightController derives
 * them from the route, and ClientLightController sets them through its setters.
 */
package com.synotor.trafficsim.simulation.vehicles.lighting;

public abstract class LightController {

    protected boolean indicatingLeft;
    protected boolean indicatingRight;
    protected boolean isReversing;

    public abstract void tick();

    public boolean isIndicatingLeft() {
        return indicatingLeft;
    }

    public boolean isIndicatingRight() {
        return indicatingRight;
    }

    public boolean isReversing() {
        return isReversing;
    }

}
