/*
 * Lists the events that can trigger a traffic light cycle, each with a display label, and groups
 * them so callers can look up which triggers go with a given one.
 */
package com.synotor.trafficsim.simulation.trafficlights;

public enum CycleTrigger {
    REDSTONE_ON("Redstone On"),
    REDSTONE_OFF("Redstone Off"),
    DAY("Day"),
    NIGHT("Night"),
    DETECTOR_ON("Detector On"),
    DETECTOR_OFF("Detector Off");

    /**
     * DAY and NIGHT form the only inclusive group.
     */
    private static CycleTrigger[][] mutuallyInclusiveGroups = new CycleTrigger[][] {
        new CycleTrigger[] { DAY, NIGHT }
    };

    /**
     * Each on/off pair has its own exclusive group, so DAY gets null from the exclusive lookup.
     */
    private static CycleTrigger[][] mutuallyExclusiveGroups = new CycleTrigger[][] {
        new CycleTrigger[] { REDSTONE_ON, REDSTONE_OFF },
        new CycleTrigger[] { DETECTOR_ON, DETECTOR_OFF }
    };

    public final String name;

    CycleTrigger(String name) {
        this.name = name;
    }

    public static CycleTrigger[] getMutuallyInclusiveGroupOf(CycleTrigger trigger) {
        return getGroupOf(trigger, mutuallyInclusiveGroups);
    }

    public static CycleTrigger[] getMutuallyExcluseGroupOf(CycleTrigger trigger) {
        return getGroupOf(trigger, mutuallyExclusiveGroups);
    }

    // Returns the group containing the trigger, or null if it belongs to none
    private static CycleTrigger[] getGroupOf(CycleTrigger trigger, CycleTrigger[][] groups) {
        // Groups are checked in order and members are compared by identity, so the first group
        // holding the trigger is returned; for example, DETECTOR_OFF yields {DETECTOR_ON,
        // DETECTOR_OFF}.
        for (CycleTrigger[] group : groups) {
            for (CycleTrigger t : group) {
                if (t == trigger) {
                    return group;
                }
            }
        }
        return null;
    }
}
