/*
 * Defines an animation step that carries colour start and end states and reports itself as the
 * COLOR type so that it can sit in an AnimStack alongside move and sound steps.
 */
package com.synotor.trafficsim.client.animation;

import com.synotor.cmf.util.Color4f;

public class AnimColorInstruction extends AnimInstruction<Color4f>
{

    public AnimColorInstruction (Color4f startState, Color4f endState, int durationTicks)
    {
        super(startState, endState, durationTicks);
    }

    public AnimColorInstruction (Color4f startState, Color4f endState, int durationTicks, AnimMotion animationMovement)
    {
        super(startState, endState, durationTicks, animationMovement);
    }

    @Override
    public AnimColorInstruction copy ()
    {
        // The start and end colours are copied with Color4f.copy() so that the copy does not share
        // them with this step; motion, start tick and tag come across in applyBaseCopyData.
        AnimColorInstruction copy = new AnimColorInstruction(this.getStartState().copy(), this.getEndState().copy(), this.getDurationTicks());
        this.applyBaseCopyData(copy);
        return copy;
    }

    @Override
    public Color4f calculateState (int currentTick)
    {
        return new Color4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    @Override
    public AnimInstructionType getType ()
    {
        return AnimInstructionType.COLOR;
    }
}
