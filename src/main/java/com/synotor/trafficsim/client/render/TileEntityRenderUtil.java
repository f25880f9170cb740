/*
 * Debug overlays for tile entity renderers, drawn only while ClientData.shouldNodesRender() holds;
 * coordinates are block-local, with 0.5, 0.5, 0.5 as the block centre.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.Arrays;

import javax.annotation.Nullable;

public class TileEntityRenderUtil
{
	private TileEntityRenderUtil()
	{
	}

	public static void tryRenderControllableIdText(Renderer renderer, String controllableId, @Nullable Transform offset)
	{
		if (ClientData.shouldNodesRender())
		{
			// The id floats at height 1.25, above the block's top face; a null offset draws only
			// the label.
			RenderUtil.renderFloatingText(renderer, Arrays.asList(controllableId), new Vector3d(0.5, 1.25, 0.5), 1.5f, false, false);

			if (offset != null)
			{
				TileEntityRenderUtil.tryRenderOffsetLine(renderer, offset);
			}
		}
	}

	public static void tryRenderOffsetLine(Renderer renderer, Transform offset)
	{
		if (ClientData.shouldNodesRender())
		{
			RenderSystem.LINES.begin(renderer, RenderMode.DEPTH_COLOR);
			// The line runs from the block centre to the centre moved by the offset; for example,
			// an offset of (0, 2, 0) ends two blocks straight up.
			RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR,
					new Vector3d(0.5, 0.5, 0.5),
					new Vector3d(0.5 + offset.xOffset, 0.5 + offset.yOffset, 0.5 + offset.zOffset),
					RenderProperties.of(TSColors.ORANGE));
			RenderSystem.LINES.end(renderer, RenderMode.DEPTH_COLOR);
		}
	}
}
