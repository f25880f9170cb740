/*
 * Base class for one timed animation step that runs from a start state to an end state over
 * durationTicks, beginning at startTick. Subclasses supply calculateState, which normally turns
 * getDynamicProgress into an interpolated state, and copy, which must end with applyBaseCopyData
 * so the shared timing fields carry over. AnimStack uses the start and end ticks to pick the step
 * that is active, and AnimationPlayer asks that step for its state at the current tick.
 */
package com.synotor.trafficsim.client.animation;

import com.synotor.trafficsim.util.math.CubicBezier;
import com.synotor.trafficsim.util.math.MathUtil;

public abstract class AnimInstruction<T>
{
	/**
	 * Curve used for EASE_IN_OUT; only the second coordinate of the point at the given fraction is
	 * used as the eased progress.
	 */
	private static final CubicBezier easeInOutCurve = new CubicBezier(0, 0, 2, 0, 2, 1, 4, 1);

	private T startState;
	private T endState;
	private AnimMotion animMotion;
	private int durationTicks;
	/**
	 * Start tick, relative to the owning animation's tick counter; all progress and end-tick maths
	 * subtracts or adds it.
	 */
	private int startTick = 0;
	private String tag = "";

	public AnimInstruction (T startState, T endState, int durationTicks)
	{
		this(startState, endState, durationTicks, AnimMotion.LINEAR);
	}

	public AnimInstruction (T startState, T endState, int durationTicks, AnimMotion animationMovement)
	{
		this.startState = startState;
		this.endState = endState;
		this.durationTicks = durationTicks;
		this.animMotion = animationMovement;
	}

	public abstract AnimInstruction copy ();

	/**
	 * Copies the timing fields and the tag onto a copy that a subclass has already built; the
	 * states are not touched here because each subclass copies them itself.
	 */
	protected final void applyBaseCopyData (AnimInstruction other)
	{
		other.animMotion = this.animMotion;
		other.durationTicks = this.durationTicks;
		other.startTick = this.startTick;
		other.tag = new String(this.tag);
	}

	/**
	 * Treats both steps as half-open ranges [start, start+duration), so steps that only touch do
	 * not conflict. For example, [0,10) and [10,20) fail all four tests, but a zero-length step at
	 * tick 5 conflicts with [0,10) because 5 >= 0 and 5 < 10.
	 */
	public final boolean isConflictingWith (AnimInstruction other)
	{
		int thisStart = this.startTick;
		int thisEnd = this.startTick + this.durationTicks;

		int otherStart = other.startTick;
		int otherEnd = other.startTick + other.durationTicks;

		return (thisStart >= otherStart && thisStart < otherEnd) ||
				(thisEnd > otherStart && thisEnd <= otherEnd) ||
				(otherStart >= thisStart && otherStart < thisEnd) ||
				(otherEnd > thisStart && otherEnd <= thisEnd);
	}

	public abstract T calculateState (int currentTick);

	/**
	 * Linear fraction of the way through the step, clamped to 0..1, so ticks before the start give
	 * 0 and ticks after the end give 1.
	 */
	public float getProgress (int currentTick)
	{
		return MathUtil.clamp((float)MathUtil.divide(currentTick - startTick, durationTicks, 0.0), 0.0f, 1.0f);
	}

	/**
	 * Maps linear progress through the chosen motion. Any motion other than LINEAR or EASE_IN_OUT,
	 * including null, leaves the value at 1, so the step jumps straight to its end state.
	 */
	public float getDynamicProgress (int currentTick)
	{
		float progress = this.getProgress(currentTick);
		float dynamicProgress = 1;
		if (this.getAnimMotion() == AnimMotion.LINEAR)
			dynamicProgress = progress;
		else if (this.getAnimMotion() == AnimMotion.EASE_IN_OUT)
			dynamicProgress = (float)easeInOutCurve.getPointAtFraction(progress)[1];

		return dynamicProgress;
	}

	/**
	 * Uses a strict comparison, so a 10-tick step starting at 0 counts as done only from tick 11
	 * on; AnimationPlayer.tick relies on this through AnimStack.isDonePlaying.
	 */
	public boolean isDone (int currentTick)
	{
		return currentTick - startTick > durationTicks;
	}

	public T getStartState ()
	{
		return startState;
	}

	/**
	 * Reverses the direction of the step in place without copying the states.
	 */
	public final void swapStates ()
	{
		T s = startState;
		startState = endState;
		endState = s;
	}

	public T getEndState ()
	{
		return endState;
	}

	public int getDurationTicks ()
	{
		return durationTicks;
	}

	public void setDurationTicks (int durationTicks)
	{
		this.durationTicks = durationTicks;
	}

	public AnimMotion getAnimMotion ()
	{
		return animMotion;
	}

	public void setAnimMotion (AnimMotion animMotion)
	{
		this.animMotion = animMotion;
	}

	public String getTag ()
	{
		return tag;
	}

	public void setTag (String tag)
	{
		this.tag = tag;
	}

	public abstract AnimInstructionType getType ();

	public int getStartTick ()
	{
		return startTick;
	}

	/**
	 * Inclusive last tick, used by AnimStack for range checks and by Animation for the total
	 * length.
	 */
	public final int getEndTick ()
	{
		return startTick + durationTicks;
	}

	public void setStartTick (int startTick)
	{
		this.startTick = startTick;
	}

}
