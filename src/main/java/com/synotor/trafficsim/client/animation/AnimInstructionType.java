/*
 * Lists the step kinds with a numeric id, a display title and a colour; subclasses of
 * AnimInstruction return one of these from getType.
 */
package com.synotor.trafficsim.client.animation;

import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.util.text.TSColors;

public enum AnimInstructionType
{
	MOVE(0, "Move", TSColors.OCEAN_BLUE),
	COLOR(1, "Color", TSColors.EMERALD_GREEN),
	SOUND(2, "Sound", TSColors.ORANGE);

	private final int id;
	private final Color4f color;
	private final String title;

	AnimInstructionType (int id, String title, Color4f color)
	{
		this.id = id;
		this.title = title;
		this.color = color;
	}

	/**
	 * Linear search by id; an unknown id returns null, so callers must check for it.
	 */
	public static AnimInstructionType byId (int id)
	{
		for (AnimInstructionType type : AnimInstructionType.values())
			if (type.id == id)
				return type;
		return null;
	}

	public String getTitle ()
	{
		return this.title;
	}

	public Color4f getColor ()
	{
		return this.color;
	}

	public int getId ()
	{
		return this.id;
	}
}
