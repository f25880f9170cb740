/*
 * Display variant of the play-animation task: it adds nothing but its type identifier and takes
 * everything else from what it inherits.
 */
package com.synotor.trafficsim.simulation.program.executables.animation;

import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;

public class PEPlayDisplayAnimation extends PEPlayAnimation implements PEAnimateDisplay {

    public PEPlayDisplayAnimation(int id) {
        super(id);
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.PLAY_DISPLAY_ANIMATION;
    }

}
