/*
 * Holds one DisplayPowerSequence per bulb of a traffic light plus an optional response that
 * overrides the bulbs. The bulb array grows on demand: getBulbState and setBulbState pad it with
 * off sequences up to the requested index, so even a read can change getBulbStatesSize and the
 * outcome of isSameAs. getAppropriateResponse walks the light's bulb displays in order and returns
 * the response of the first lit bulb whose image context defines one, falling back to GO. copy
 * duplicates each bulb sequence but passes on the same override value.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

import com.synotor.trafficsim.event.OnClientTick;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.canvas.context.TSImageContext;
import com.synotor.trafficsim.simulation.canvas.display.DisplayPowerSequence;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;

/**
 * The state for TLC controller signals
 *
 */
public class TrafficLightState extends TLCControllableState {

    /**
     * Entry i belongs to bulb i; the array only ever grows here, and copy, isAnyBulbActive and
     * isSameAs dereference every entry without a null check.
     */
    private DisplayPowerSequence[] bulbStates;
    /**
     * When non-null, getAppropriateResponse returns this before looking at any bulb.
     */
    private BulbResponse overwriteResponse;

    public TrafficLightState() {
        bulbStates = new DisplayPowerSequence[0];
        overwriteResponse = null;
    }

    public TrafficLightState(DisplayPowerSequence[] bulbStates, BulbResponse overwriteResponse) {
        this.bulbStates = bulbStates;
        this.overwriteResponse = overwriteResponse;
    }

    @Override
    public TrafficLightState copy() {
        DisplayPowerSequence[] copyBulbStates = new DisplayPowerSequence[bulbStates.length];
        for (int i = 0; i < bulbStates.length; i++) {
            // Each sequence is copied, so changing a bulb in the copy leaves this state unchanged,
            // while overwriteResponse is handed over as the same reference.
            copyBulbStates[i] = bulbStates[i].copy();
        }
        return new TrafficLightState(copyBulbStates, overwriteResponse);
    }

    /**
     * Replaces each existing entry with a new off sequence; the array length stays the same.
     */
    public void setAllBulbStatesInactive() {
        for (int i = 0; i < bulbStates.length; i++) {
            bulbStates[i] = DisplayPowerSequence.createOffSequence();
        }
    }

    public DisplayPowerSequence getBulbState(int bulbIndex) {
        // Reading past the end grows the array: with length 2, getBulbState(4) leaves length 5
        // with bulbs 2 to 4 off.
        increaseSizeIfNecessary(bulbIndex);
        return bulbStates[bulbIndex];
    }

    public void setBulbState(int bulbIndex, DisplayPowerSequence state) {
        increaseSizeIfNecessary(bulbIndex);
        bulbStates[bulbIndex] = state;
    }

    /**
     * The new length is exactly index + 1; existing entries are kept by reference, not copied.
     */
    private void increaseSizeIfNecessary(int index) {
        if (index < bulbStates.length) return;
        DisplayPowerSequence[] newBulbStates = new DisplayPowerSequence[index + 1];
        for (int i = 0; i < newBulbStates.length; i++) {
            if (i < bulbStates.length) {
                newBulbStates[i] = bulbStates[i];
            } else {
                newBulbStates[i] = DisplayPowerSequence.createOffSequence();
            }
        }
        bulbStates = newBulbStates;
    }

    public boolean isAnyBulbActive() {
        for (DisplayPowerSequence state : bulbStates) if (!state.isAllOff()) return true;
        return false;
    }

    /**
     * Unlike getBulbState this never grows the array; an index past the end counts as off.
     */
    public boolean isBulbActive(int index) {
        if (bulbStates.length <= index) return false;
        return !bulbStates[index].isAllOff();
    }

    public int getBulbStatesSize() {
        return bulbStates.length;
    }

    public BulbResponse getAppropriateResponse(TrafficLight trafficLight) {
        if (overwriteResponse != null) return overwriteResponse;
        if (trafficLight.getType() == null) return BulbResponse.GO;

        // Loops over the bulb count of the light's type rather than bulbStates.length, so
        // getBulbState(i) below can grow this state to that count.
        for (int i = 0; i < trafficLight.getType().getNumberBulbs(); i++) {
            TSCanvas canvas = trafficLight.getDisplay(i);
            if (canvas != null
                    && canvas.getBackgroundImage() != null) {
                TSImage image = canvas.getBackgroundImage().findTSImage(false);
                if (image != null) {
                    TSImageContext context = image.getContext();
                    if (context != null) {
                        DisplayPowerSequence state = getBulbState(i);

                        // Bulb off in this state, skip
                        if (state.isAllOff()) continue;

                        // A flashing bulb prefers the flashing response; if that is null it falls
                        // back to the same bulb's steady response, and if both are null the loop
                        // moves on to the next bulb.
                        if (state.isFlashing() && context.getFlashingBulbResponse() != null) return context.getFlashingBulbResponse();
                        if (context.getBulbResponse() != null) return context.getBulbResponse();
                    }
                }
            }
        }

        // Reached when no lit bulb supplies a response, including a type with zero bulbs.
        return BulbResponse.GO;
    }

    /**
     * Will return true of the bulb will render lit on the client
     * @param bulbIndex The index of the bulb to check
     */
    public boolean isBulbLitClientSide(int bulbIndex) {
        // Checking isBulbActive first means an out-of-range index returns false without growing
        // the array through getBulbState.
        boolean isLit = isBulbActive(bulbIndex);
        if (isLit) {
            DisplayPowerSequence state = getBulbState(bulbIndex);
            // The period handed to OnClientTick is one more than the sequence duration, so a
            // 10-tick sequence asks for the remainder over 11, and isOnAtTick then decides from
            // that tick.
            int remainder = OnClientTick.getTickerRemainder(state.getDurationTicks() + 1);
            isLit = state.isOnAtTick(remainder);
        }
        return isLit;
    }

    @Override
    public boolean isSameAs(TLCControllableState state) {
        if (!(state instanceof TrafficLightState)) return false;
        TrafficLightState other = (TrafficLightState)state;

        // Responses are compared by reference; two states with null overrides match here.
        if (overwriteResponse != other.overwriteResponse) return false;
        // Length counts, so a state padded with off bulbs by a getBulbState read is not the same
        // as an otherwise identical shorter one.
        if (bulbStates.length != other.bulbStates.length) return false;
        for (int i = 0; i < bulbStates.length; i++) {
            if (!bulbStates[i].isSameAs(other.bulbStates[i])) return false;
        }

        return true;
    }

    public BulbResponse getOverwriteResponse() {
        return overwriteResponse;
    }

    public void setOverwriteResponse(BulbResponse overwriteResponse) {
        this.overwriteResponse = overwriteResponse;
    }

    @Override
    public int getId() {
        return TLCControllableState.ID_TRAFFIC_LIGHT;
    }
}
