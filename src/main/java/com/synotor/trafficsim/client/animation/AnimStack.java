/*
 * Holds one ordered track of animation steps and answers which step applies to a tag at a given
 * tick. The lookup and isDonePlaying assume the steps are stored in time order, because they use
 * list position rather than sorting. Animation keeps several stacks and merges their answers for a
 * tag.
 */
package com.synotor.trafficsim.client.animation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AnimStack
{
	private final List<AnimInstruction> animInstructions = new ArrayList<>();

	public AnimStack ()
	{
	}

	public AnimStack (Collection<AnimInstruction> instructions)
	{
		this.animInstructions.addAll(instructions);
	}

	/**
	 * Deep copy: each step is copied with its own copy(), so editing the copy leaves this stack
	 * unchanged.
	 */
	public AnimStack copy ()
	{
		AnimStack copy = new AnimStack();
		for (AnimInstruction i : this.animInstructions)
			copy.animInstructions.add(i.copy());
		return copy;
	}

	/**
	 * Only steps whose tag matches are searched, and their order is kept. With searchDeadZones
	 * false, the first step whose inclusive range covers the tick is returned.
	 */
	public AnimInstruction getInstructionAtTick (String tag, int tick, boolean searchDeadZones)
	{
		List<AnimInstruction> animInstructions = new ArrayList<>();
		for (final AnimInstruction ai : this.animInstructions)
			if (ai.getTag().equals(tag))
				animInstructions.add(ai);

		if (animInstructions.isEmpty())
			return null;
		else if (searchDeadZones)
		{
			// Finds the first step that ends after the tick. If the tick falls strictly between
			// the previous step's end and this step's start, the previous step is held. For
			// example, with A spanning 0 to 10 and B spanning 20 to 30, tick 15 returns A and tick
			// 25 returns null.
			for (int i = 0; i < animInstructions.size(); i++)
			{
				final AnimInstruction instruction = animInstructions.get(i);
				if (instruction.getEndTick() > tick)
				{
					if (i == 0)
						return null;
					else if (tick > animInstructions.get(i - 1).getEndTick() && tick < instruction.getStartTick())
						return animInstructions.get(i - 1);
					else
						return null;
				}
			}
			// Once the tick is past every step's end, the last step keeps holding its final state.
			return animInstructions.get(animInstructions.size() - 1);
		}
		else
		{
			for (final AnimInstruction instruction : animInstructions)
				if (tick >= instruction.getStartTick() && tick <= instruction.getEndTick())
					return instruction;
		}
		return null;
	}

	/**
	 * Only the last step is checked, so this is correct only while the last step in the list is
	 * also the one that ends last.
	 */
	public boolean isDonePlaying (int tick)
	{
		return this.animInstructions.isEmpty() || this.animInstructions.get(this.animInstructions.size() - 1).isDone(tick);
	}

	/**
	 * Returns a copy of the list, so adding or removing items in it does not change the stack; the
	 * steps themselves are shared.
	 */
	public List<AnimInstruction> getInstructions ()
	{
		return new ArrayList<>(this.animInstructions);
	}

	public AnimInstruction getInstruction (int index)
	{
		return this.animInstructions.get(index);
	}

	public void addInstruction (AnimInstruction instruction)
	{
		this.animInstructions.add(instruction);
	}

	public void removeInstruction (int index)
	{
		this.animInstructions.remove(index);
	}

	public void insertInstruction (int index, AnimInstruction instruction)
	{
		this.animInstructions.add(index, instruction);
	}
}
