package com.synotor.trafficsim.simulation.canvas.display;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * On/off pattern of a display in ticks, with durationTicks caching the total length.
 */
public class DisplayPowerSequence {

    public static DisplayPowerSequence createOnSequence() {
        // One entry of 20: on for 20 ticks, durationTicks 20.
        return new DisplayPowerSequence(new ArrayList<>(Arrays.asList(20)));
    }
    public static DisplayPowerSequence createOffSequence() {
        return new DisplayPowerSequence();
    }

    //Positive value means power is on for its amount of ticks
    // Negative value means power is off for its amount of ticks
    // All zero value, or empty, means power is always off
    private final List<Integer> sequence;
    private int durationTicks;

    public DisplayPowerSequence() {
        this(new ArrayList<>());
    }

    public DisplayPowerSequence(List<Integer> sequence) {
        this.sequence = sequence;

        // durationTicks is a cache; after changing the list from getSequence, call setChanged
        // again.
        setChanged();
    }

    /**
     * Flashing means at least one entry differs in on/off state from the first; zero counts as
     * off.
     */
    public boolean isFlashing() {
        if (isEmpty()) {
            return false;
        }
        boolean firstEntryOn = isEntryOn(0);
        for (int i = 1; i < sequence.size(); i++) {
            if (isEntryOn(i) != firstEntryOn) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllOff() {
        // Empty, or the first entry off with no entry switching on.
        return isEmpty() || !isEntryOn(0) && !isFlashing();
    }

    /**
     * Boundaries are inclusive and tick is not wrapped here: for [20, -10], ticks 0 to 20 are on,
     * 21 to 30 off, and anything past 30 is off.
     */
    public boolean isOnAtTick(int tick) {
        int curDuration = 0;

        for (int s : sequence) {
            curDuration += Math.abs(s);

            if (curDuration >= tick) {
                return s > 0;
            }
        }

        //If it has not returned by this point then tick is exceeding the loop duration
        return false;
    }

    public boolean isEntryOn(int index) {
        return sequence.get(index) > 0;
    }

    public DisplayPowerSequence copy() {
        List<Integer> sequenceCopy = new ArrayList<>();

        for (int i : sequence) {
            // Builds a separate list so changes to the copy do not reach this sequence.
            sequenceCopy.add(new Integer(i));
        }

        return new DisplayPowerSequence(sequenceCopy);
    }

    public boolean isSameAs(DisplayPowerSequence other) {
        //Check size equal
        if (sequence.size() != other.sequence.size()) {
            return false;
        }

        //Check all values equal
        for (int i = 0; i < sequence.size(); i++) {
            // equals compares Integer values, not identity.
            if (!sequence.get(i).equals(other.sequence.get(i))) {
                return false;
            }
        }

        return true;
    }

    public void setChanged() {
        durationTicks = 0;
        for (int i : sequence) {
            durationTicks += Math.abs(i);
        }
    }

    public boolean isEmpty() {
        return sequence.isEmpty();
    }

    public List<Integer> getSequence() {
        return sequence;
    }

    public int getDurationTicks() {
        return durationTicks;
    }
}
