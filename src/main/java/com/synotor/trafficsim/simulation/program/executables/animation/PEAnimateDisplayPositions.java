/*
 * Position animation aimed at displays: it combines PEAnimatePositions behaviour with
 * PEAnimateDisplay's canvas lookup and reports itself as the display-scoped
 * ANIMATE_DISPLAY_POSITIONS type.
 */
package com.synotor.trafficsim.simulation.program.executables.animation;

import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;

public class PEAnimateDisplayPositions extends PEAnimatePositions implements PEAnimateDisplay {
    public PEAnimateDisplayPositions(int id) {
        super(id);
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.ANIMATE_DISPLAY_POSITIONS;
    }
}
