/*
 * Describes one kind of traffic light bulb that belongs to a pack. It holds the bulb's texture,
 * the response used when it is lit and when it is flashing, whether it shows a countdown, and its
 * text colour. The constructor sets the identifier to -1, which isValid treats as invalid until a
 * real identifier is assigned. Identifiers also decide the sort order.
 */
package com.synotor.trafficsim.simulation.trafficlights;

import com.synotor.cmf.client.render.ISimpleRenderer;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.trafficsim.event.OnClientTick;
import com.synotor.trafficsim.util.math.Color4f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BulbType implements Comparable
{
	/**
	 * An opaque dark grey, 45 out of 255 on each colour channel.
	 */
	public static final Color4f NONE_COLOR = new Color4f(45F / 255F, 45F / 255F, 45F / 255F, 1F);
	
	public String pack;
	public String name;
	public short identifier;
	public String textureLocation;
	public BulbType.BulbResponse response;
	public BulbResponse flashingResponse;
	public boolean isCountdown;
	public int textColor = -1;

	public BulbType(String pack)
	{
		this.name = "";
		this.identifier = -1;
		this.textureLocation = "";
		this.response = BulbType.BulbResponse.GO;
		this.isCountdown = false;
		this.pack = pack;
	}

	public static void renderCountdownInGui(ISimpleRenderer renderer, float x, float y, int bulbSize, BulbType bulbType)
	{
		List<Integer> countdownNumbers = new ArrayList<>(Arrays.asList(3, 2, 1, 0));
		// The text is scaled so that one line is as tall as the bulb, and positions are divided by
		// that scale to stay in GUI coordinates. For example, a bulb size of 18 with a text height
		// of 9 gives a scale of 2. The last line undoes the scale so later drawing is unaffected.
		float scale = Float.valueOf(bulbSize) / Float.valueOf(RenderSystem.textHeight());
		RenderSystem.scale(renderer, scale, scale, scale);
		// The digit shown steps through 3, 2, 1, 0 as chosen by the client flash ticker.
		RenderSystem.drawCenteredStringShadow(renderer, "" + OnClientTick.elementFromListByFlashTicker(countdownNumbers), (x + bulbSize / 2) / scale, (y + bulbSize / 2 - (RenderSystem.textHeight() / 2) * scale) / scale, bulbType.textColor);
		RenderSystem.scale(renderer, 1F / scale, 1F / scale, 1F / scale);
	}

	public boolean isValid()
	{
		return this.identifier >= 0;
	}

	@Override
	public int compareTo(Object o)
	{
		// Sorts in ascending order of identifier. Subtracting two shorts cannot overflow an int.
		return this.identifier - ((BulbType) o).identifier;
	}

	public enum BulbResponse
	{
		GO,
		STOP,
		STOP_AND_GO
	}
}
