package com.synotor.trafficsim.simulation.data;

import java.util.HashMap;
import java.util.Map;

/**
 * This makes sure all data that should use unique ids can't use the same ids.
 */
public final class IDProvider {

    public static final String CUSTOM_PREFIX = "C_", TEMPORARY_PREFIX = "T_";

    /**
     * Returns true if the provided string starts with a prefix that's only legal to be used by some generation of a unique id and not manually specified.
     */
    public static boolean startsWithIllegalPrefix(String s) {
        return s.startsWith(CUSTOM_PREFIX) || s.startsWith(TEMPORARY_PREFIX);
    }

    private IDProvider() {

    }

    public interface IDConsumer {
        void receiveId(int generatedId, IDType idType, int location);
    }

    /**
     * Last id handed out per type. It starts at -1 so the first candidate tried is 0. It lives
     * only in this static map.
     */
    private static Map<IDType, Integer> nextIdMap = new HashMap<>();
    private static int getCurId(IDType type) {
        return nextIdMap.computeIfAbsent(type, (k) -> -1);
    }

    /**
     * Skips every id the type reports as taken and stores the result, so the next call starts
     * after it even if this one goes unused.
     */
    public static int nextId(IDType type) {
        int curId = getCurId(type);
        do {
            curId++;
        } while (!type.isIDAvailable(curId));
        nextIdMap.put(type, curId);
        return curId;
    }

}
