/*
 * Animation step that moves and rotates a part between two Transforms. It carries a rotation point
 * that AnimationPlayer copies into AnimState unchanged.
 */
package com.synotor.trafficsim.client.animation;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;

public class AnimMoveInstruction extends AnimInstruction<Transform>
{
	/**
	 * Not interpolated: the same point applies for the whole step and is passed on as it is.
	 */
	private Vector3d rotationPoint = new Vector3d(0, 0, 0);

    public AnimMoveInstruction (Transform startState, Transform endState, int durationTicks)
    {
        super(startState, endState, durationTicks);
    }

    public AnimMoveInstruction (Transform startState, Transform endState, int durationTicks, AnimMotion animationMovement)
    {
        super(startState, endState, durationTicks, animationMovement);
    }

	@Override
	public AnimMoveInstruction copy ()
	{
		// The Transforms and the rotation point are rebuilt through their copy constructors so the
		// copy can be edited without changing this step.
		AnimMoveInstruction copy = new AnimMoveInstruction(new Transform(this.getStartState()), new Transform(this.getEndState()), this.getDurationTicks());
		copy.rotationPoint = new Vector3d(this.rotationPoint);
		this.applyBaseCopyData(copy);
		return copy;
	}

	/**
	 * Offsets are interpolated linearly by the eased progress. For each rotation, the start angle
	 * gets a fraction of the difference that MathUtil computes between the end and start angles
	 * after both pass through yawTo360. For example, at progress 0.5 an x offset going from 2 to 6
	 * gives 4.
	 */
	@Override
	public Transform calculateState (int currentTick)
	{
		float dynamicProgress = getDynamicProgress(currentTick);
		Transform start = this.getStartState();
		Transform end = this.getEndState();
		return new Transform(
				start.xOffset + (end.xOffset - start.xOffset) * dynamicProgress,
				start.yOffset + (end.yOffset - start.yOffset) * dynamicProgress,
				start.zOffset + (end.zOffset - start.zOffset) * dynamicProgress,
				start.xRotation + MathUtil.findSmallestAngleDifferenceDegrees(MathUtil.yawTo360(end.xRotation), MathUtil.yawTo360(start.xRotation)) * dynamicProgress,
				start.yRotation + MathUtil.findSmallestAngleDifferenceDegrees(MathUtil.yawTo360(end.yRotation), MathUtil.yawTo360(start.yRotation)) * dynamicProgress,
				start.zRotation + MathUtil.findSmallestAngleDifferenceDegrees(MathUtil.yawTo360(end.zRotation), MathUtil.yawTo360(start.zRotation)) * dynamicProgress
		);
	}

	public Vector3d getRotationPoint ()
	{
		return rotationPoint;
	}

	/**
	 * Stores the reference as given; AnimationPlayer hands this same object to AnimState.
	 */
	public void setRotationPoint (Vector3d rotationPoint)
	{
		this.rotationPoint = rotationPoint;
	}


    @Override
    public AnimInstructionType getType ()
    {
        return AnimInstructionType.MOVE;
    }
}
