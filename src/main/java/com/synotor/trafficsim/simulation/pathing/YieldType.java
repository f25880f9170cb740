/*
 * Defines three yield kinds, each with a lookup id, a float predicate state and three colors; byId
 * turns a stored id back into its constant.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.util.text.TSColors;

public enum YieldType {
    STRICT(0, 0, new Color4f[] {
            new Color4f(0.93333334F, 0.8235294F, 0.007843138F, 1.0F),
            TSColors.CHRISTMAS_RED,
            TSColors.EMERALD_GREEN,
    }),
    MERCIFUL(1, 0.5F, new Color4f[] {
            new Color4f(0.93333334F, 0.8235294F, 0.007843138F, 1.0F),
            new Color4f(0.93333334F, 0.8235294F, 0.007843138F, 1.0F),
            TSColors.EMERALD_GREEN,
    }),
    STOP(2, 1, new Color4f[] {
            TSColors.CHRISTMAS_RED,
            TSColors.CHRISTMAS_RED,
            TSColors.EMERALD_GREEN,
    });

    private final int id;
    /**
     * Rises across the constants: 0 for STRICT, 0.5 for MERCIFUL, 1 for STOP.
     */
    private final float predicateState;
    /**
     * Each constant gives exactly three colors, and all end with EMERALD_GREEN.
     */
    private final Color4f[] colors;

    YieldType(int id, float predicateState, Color4f[] colors) {
        this.id = id;
        this.predicateState = predicateState;
        this.colors = colors;
    }

    /**
     * Scans values() in declaration order; ids are distinct, so at most one matches.
     */
    public static YieldType byId(int id) {
        for (YieldType yieldType : values()) {
            if (yieldType.id == id) {
                return yieldType;
            }
        }
        // Any unmatched id, such as 3 or -1, falls back to STRICT.
        return STRICT;
    }

    public int getId() {
        return id;
    }

    public float getPredicateState() {
        return predicateState;
    }

    public Color4f[] getColors() {
        return colors;
    }
}
