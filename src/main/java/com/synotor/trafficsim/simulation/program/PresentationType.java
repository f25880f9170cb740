package com.synotor.trafficsim.simulation.program;

/**
 * The ways a {@link ProgramBlock} can be displayed.
 */
public enum PresentationType {

    DEFAULT(0),
    MINIMAL(1),
    COLLAPSED(2);

    private final int id;

    PresentationType(int id) {
        this.id = id;
    }

    /**
     * Returns the render type for the given ID. If ID is invalid, returns {@link #DEFAULT}.
     *
     * @param id - The id of the render type to retrieve.
     * @return The render type for the given ID.
     */
    public static PresentationType byId(int id) {
        // Unknown IDs, for example 5, fall back to DEFAULT instead of failing.
        for (PresentationType pt : values()) {
            if (pt.id == id) {
                return pt;
            }
        }
        return DEFAULT;
    }

    /**
     * Cycle: DEFAULT to MINIMAL (only if the type has a minimal view, otherwise to COLLAPSED),
     * MINIMAL to COLLAPSED, and COLLAPSED back to DEFAULT.
     */
    public PresentationType next(ProgramBlock block) {
        if (this.equals(DEFAULT)) {
            // Go to the minimal view only if the executable type has one
            if (block.getExecutable().getType().hasMinimalView()) {
                return MINIMAL;
            }
        } else if (this.equals(COLLAPSED)) {
            return DEFAULT;
        }
        return COLLAPSED;
    }

    public int getId() {
        return id;
    }
}
