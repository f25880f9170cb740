/*
 * Named, foldered animation made of several parallel AnimStacks, identified by its global-data id.
 * getCurrentInstructions merges what each stack returns for a tag into an order that
 * AnimationPlayer applies front to back, so later entries win. The repeat count and the stacks'
 * done state together decide when playback ends.
 */
package com.synotor.trafficsim.client.animation;

import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Animation implements SimpleFolderItem, GlobalData
{
	/**
	 * Accepts 1 to 32 characters made up of hyphens, spaces, word characters and Unicode letters.
	 */
	public static final Predicate<String> TITLE_VALIDATOR = string -> string.matches("[- \\w\\p{L}]{1,32}");

	private String title = "Animation";
	private String folder = "";
	private final String id;
	private final List<AnimStack> animStacks = new ArrayList<>();
	private int maxRepeatTimes = 0;

	public Animation (String id, List<AnimStack> animStacks)
	{
		this.id = id;
		this.animStacks.addAll(animStacks);
	}

	public Animation (String id, AnimStack... animStacks)
	{
		this.id = id;
		for (AnimStack as : animStacks)
			this.animStacks.add(as);
	}

	/**
	 * Replaces the stacks with deep copies and takes over the repeat count; id, title and folder
	 * are kept, so equality and storage identity do not change.
	 */
	public void copyFrom (Animation other)
	{
		this.animStacks.clear();
		for (final AnimStack stack : other.animStacks)
			this.animStacks.add(stack.copy());
		this.maxRepeatTimes = other.maxRepeatTimes;
	}

	/**
	 * Active steps are collected first. Held dead-zone steps are then inserted at the front, so
	 * when AnimationPlayer applies the list in order, an active step overrides a held one.
	 */
	public List<AnimInstruction> getCurrentInstructions (String tag, int tick)
	{
		List<AnimInstruction> currentInstructions = new ArrayList<>();
		for (final AnimStack stack : this.animStacks)
		{
			final AnimInstruction i = stack.getInstructionAtTick(tag, tick, false);
			if (i != null)
			{
				currentInstructions.add(i);
			}
		}
		for (final AnimStack stack : this.animStacks)
		{
			final AnimInstruction i = stack.getInstructionAtTick(tag, tick, true);
			// Sound steps are never held through gaps, so a sound stops being reported once its
			// own range has passed.
			if (i instanceof AnimSoundInstruction)
			{
				continue;
			}
			// contains uses equals, which AnimInstruction does not override, so only the same
			// object found in the first pass is skipped.
			if (i != null && !currentInstructions.contains(i))
			{
				currentInstructions.add(0, i);
			}
		}

		return currentInstructions;
	}

	public List<AnimStack> getAnimStacks ()
	{
		return new ArrayList<>(this.animStacks);
	}

	public void addAnimStack (AnimStack stack)
	{
		this.animStacks.add(stack);
	}

	public void removeAnimStack (int index)
	{
		this.animStacks.remove(index);
	}

	public int getMaxRepeatTimes ()
	{
		return maxRepeatTimes;
	}

	public Animation setMaxRepeatTimes (int maxRepeatTimes)
	{
		this.maxRepeatTimes = maxRepeatTimes;
		return this;
	}

	public String getTitle ()
	{
		return title;
	}

	public void setTitle (String title)
	{
		this.title = title;
	}

	@Override
	public String getGlobalDataID ()
	{
		return id;
	}

	/**
	 * maxRepeatTimes 0 means one playthrough: done as soon as every stack is done, with no repeats
	 * required.
	 */
	public boolean isDonePlaying (int tick, int timesRepeated)
	{
		return timesRepeated >= this.maxRepeatTimes && this.isAllAnimStacksDone(tick);
	}

	public boolean isAllAnimStacksDone (int tick)
	{
		for (final AnimStack stack : this.animStacks)
			if (!stack.isDonePlaying(tick))
				return false;
		return true;
	}

	/**
	 * Largest end tick over all steps, or 0 for an animation with no steps.
	 */
	public int getTotalDurationTicks ()
	{
		int longestAnim = 0;
		for (AnimStack as : this.animStacks)
			for (AnimInstruction ai : as.getInstructions())
			{
				int length = ai.getEndTick();
				if (length > longestAnim)
					longestAnim = length;
			}
		return longestAnim;
	}

	@Override
	public boolean equals (Object obj)
	{
		// Equality and the hash use only the id, so AnimationPlayer.putAnimation and
		// removeAnimation match animations by id.
		if (this == obj)
			return true;
		if (!(obj instanceof Animation))
			return false;
		return ((Animation)obj).id.equals(this.id);
	}

	@Override
	public int hashCode ()
	{
		return this.id.hashCode();
	}

	@Override
	public String getEntirePath ()
	{
		// Folder and title are joined directly, so folder must already include any separator;
		// setEntirePath splits the path back into the two parts.
		return this.folder + this.title;
	}

	public String getFolder ()
	{
		return this.folder;
	}

	public void setFolder (String folder)
	{
		this.folder = folder;
	}

	@Override
	public void setEntirePath (String entireString)
	{
		this.folder = SimpleFolderItem.foldersFromEntirePath(entireString);
		this.title = SimpleFolderItem.itemNameFromEntirePath(entireString);
	}

	@Override
	public GlobalDataType getGlobalDataType ()
	{
		return GlobalDataType.ANIMATION;
	}
}
