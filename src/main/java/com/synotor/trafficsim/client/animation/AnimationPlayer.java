/*
 * Drives playback of a set of Animations. tick advances each animation's PlayingState and handles
 * repeats, getAnimState turns the steps active for a tag at the current tick into an AnimState,
 * and getRenderState blends that state between ticks for rendering. PlayingStates are kept per
 * animation id and are created lazily by tick, setTick and getAnimState. Callers tick once per
 * simulation tick and query states in between.
 */
package com.synotor.trafficsim.client.animation;

import com.synotor.trafficsim.util.math.Transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationPlayer
{
	/**
	 * Blends linearly from the last transform to the current one by partialTicks (0 gives last, 1
	 * gives current). Rotations are blended as plain numbers here, with no angle wrapping.
	 */
	public static Transform getRenderState (AnimState animState, float partialTicks)
	{
		Transform last = animState.getLastOffset();
		Transform cur = animState.getCurOffset();

		return new Transform(
				last.xOffset + (cur.xOffset - last.xOffset) * partialTicks,
				last.yOffset + (cur.yOffset - last.yOffset) * partialTicks,
				last.zOffset + (cur.zOffset - last.zOffset) * partialTicks,
				last.xRotation + (cur.xRotation - last.xRotation) * partialTicks,
				last.yRotation + (cur.yRotation - last.yRotation) * partialTicks,
				last.zRotation + (cur.zRotation - last.zRotation) * partialTicks
		);
	}

	/**
	 * Per-animation playback position: the tick within the current playthrough and how many
	 * repeats have been started.
	 */
	public static class PlayingState
	{
		private int timesRepeated = 0;
		private int currentTick = 0;

		public int getTimesRepeated ()
		{
			return timesRepeated;
		}

		public int getCurrentTick ()
		{
			return currentTick;
		}
	}

	private final List<Animation> animations = new ArrayList<>();
	private Map<String, PlayingState> playingStateMap = new HashMap<>();

	public AnimationPlayer (Animation... animations)
	{
		for (Animation a : animations)
			this.animations.add(a);
	}

	public AnimationPlayer (List<Animation> animations)
	{
		for (Animation a : animations)
			this.animations.add(a);
	}

	public void tick ()
	{
		for (Animation animation : this.animations)
		{
			// The state is created on first use, so a newly added animation starts at tick 0 with
			// no repeats.
			PlayingState playingState = this.playingStateMap.computeIfAbsent(animation.getGlobalDataID(), k -> new PlayingState());
			if (animation.isDonePlaying(playingState.currentTick, playingState.timesRepeated))
				continue;
			playingState.currentTick++;
			// Example with maxRepeatTimes 1 and a single step of 10 ticks from tick 0: at tick 11
			// the stacks are done, so the repeat count becomes 1 and the tick resets to 0. The
			// next time tick 11 is reached, the tick stays there and later calls skip the
			// animation.
			if (animation.isAllAnimStacksDone(playingState.currentTick) && playingState.timesRepeated < animation.getMaxRepeatTimes())
			{
				playingState.timesRepeated++;
				playingState.currentTick = 0;
			}
		}
	}

	/**
	 * Jumps straight to a position, for example for seeking; an unknown id is ignored.
	 */
	public void setTick (String animationId, int tick, int repeats)
	{
		Animation animation = this.getAnimation(animationId);
		if (animation == null)
			return;

		PlayingState playingState = this.playingStateMap.computeIfAbsent(animation.getGlobalDataID(), k -> new PlayingState());
		playingState.currentTick = tick;
		playingState.timesRepeated = repeats;
	}

	public void applyAnimInstruction (AnimState state, AnimInstruction instruction, int tick)
	{
		// Both tick-1 and tick are computed so that getRenderState can blend across exactly one
		// tick. At tick 0, tick-1 clamps to progress 0 and gives the start state.
		if (instruction instanceof AnimMoveInstruction moveInstruction)
		{
			Transform last = moveInstruction.calculateState(tick - 1);
			Transform cur = moveInstruction.calculateState(tick);

			state.setLastOffset(last);
			state.setCurOffset(cur);
			state.setRotationPoint(moveInstruction.getRotationPoint());
		}
		else if (instruction instanceof AnimSoundInstruction soundInstruction)
		{
			state.setSoundName(soundInstruction.getSoundName());
			state.setSoundProperties(soundInstruction.calculateState(tick));
		}
	}

	/**
	 * A fresh blank state is returned when nothing applies; it is not stored anywhere.
	 */
	public AnimState getOrCreateAnimState (String tag)
	{
		AnimState state = this.getAnimState(tag);
		if (state == null)
			state = new AnimState();
		return state;
	}

	/**
	 * Returns null when no animation has a step for the tag. Otherwise each matching step is
	 * applied in the order getCurrentInstructions gives, so later steps overwrite earlier ones in
	 * the shared AnimState.
	 */
	public AnimState getAnimState (String tag)
	{
		AnimState animState = null;
		for (Animation animation : this.animations)
		{
			PlayingState playingState = this.playingStateMap.computeIfAbsent(animation.getGlobalDataID(), k -> new PlayingState());

			for (AnimInstruction instruction : animation.getCurrentInstructions(tag, playingState.currentTick))
			{
				if (!instruction.getTag().equals(tag))
					continue;
				if (animState == null)
					animState = new AnimState();
				this.applyAnimInstruction(animState, instruction, playingState.currentTick);
			}
		}
		return animState;
	}

	public void clearAnimations ()
	{
		this.animations.clear();
		this.playingStateMap.clear();
	}

	public void addAnimation (Animation animation)
	{
		this.animations.add(animation);
	}

	public void removeAnimation (Animation animation)
	{
		this.animations.remove(animation);
		this.playingStateMap.remove(animation.getGlobalDataID());
	}

	/**
	 * Replaces an animation with the same id, or adds it, and always restarts its playback state
	 * from tick 0.
	 */
	public void putAnimation (Animation animation)
	{
		int index = this.animations.indexOf(animation);
		if (index != -1)
			this.animations.set(index, animation);
		else
			this.animations.add(animation);

		this.playingStateMap.put(animation.getGlobalDataID(), new PlayingState());
	}

	public Animation getAnimation (String id)
	{
		for (Animation animation : this.animations)
			if (animation.getGlobalDataID().equals(id))
				return animation;
		return null;
	}

	/**
	 * Can be null for an animation whose state has not yet been created by tick, setTick or
	 * getAnimState.
	 */
	public PlayingState getPlayingState (String animationId)
	{
		return this.playingStateMap.get(animationId);
	}

	public List<Animation> getAnimations ()
	{
		return new ArrayList<>(this.animations);
	}
}
