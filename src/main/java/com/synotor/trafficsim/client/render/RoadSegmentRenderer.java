/*
 * Static helpers draw a road segment in the world: the lane outline as a closed loop of lines, the
 * centre line as a solid or dashed line, and a floating capacity label. Each drawing method opens
 * and closes its own LINES batch, and every point passes through a caller-supplied modifier before
 * it is drawn. Properties holds the switches and the colour suppliers that a caller reads to
 * decide what to draw: the outline colour comes from a yaw and the centre colours from a segment,
 * and a single centre colour gives a solid line while several give dashes.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.RoadSegmentProperties;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class RoadSegmentRenderer
{
	private static final double renderYOffset = 0.125;

	private RoadSegmentRenderer()
	{
	}

	public static boolean shouldDetailsRender(RoadSegment roadSegment, double viewerX, double viewerZ)
	{
		// Only horizontal distance counts, because the viewer point takes the centre's own y; a
		// viewer directly above the centre always passes, and the limit of 50 is inclusive.
		return roadSegment.getCenter().distanceTo(viewerX, roadSegment.getCenter().y, viewerZ) <= 50;
	}

	/**
	 * Outlines a lane as one closed polygon, the left points in order followed by the right points
	 * reversed, so the path runs up the left edge and back down the right edge.
	 */
	public static void renderLaneExpanse(Renderer renderer, List<Vector3d> leftRenderPoints,
										 List<Vector3d> rightRenderPoints, Function<Vector3d, Vector3d> modifier,
										 Color4f color)
	{
		List<Vector3d> allPoints = new ArrayList<>(leftRenderPoints);
		List<Vector3d> rightPoints = new ArrayList<>(rightRenderPoints);
		Collections.reverse(rightPoints);
		allPoints.addAll(rightPoints);
		RenderSystem.LINES.begin(renderer, RenderMode.DEPTH_COLOR);

		for (int i = 0; i < allPoints.size(); i++)
		{
			Vector3d p1 = allPoints.get(i);
			// The last point wraps to the first to close the loop, and each point is raised 0.25
			// before the modifier is applied; one point gives a zero-length line, and no points
			// give an empty batch.
			Vector3d p2 = (i + 1) < allPoints.size() ? allPoints.get(i + 1) : allPoints.get(0);
			RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR, modifier.apply(new Vector3d(p1.x, p1.y + 0.25, p1.z)), modifier.apply(new Vector3d(p2.x, p2.y + 0.25, p2.z)), RenderProperties.of(color));
		}

		RenderSystem.LINES.end(renderer, RenderMode.DEPTH_COLOR);
	}

	/**
	 * With more than one colour the line is drawn in dashes a tenth of laneLength long, for
	 * example 2 for a lane of 20, that cycle through the colours; the dashed path reads the first
	 * point before its loop, so it needs at least one point.
	 */
	public static void renderLaneCenter(Renderer renderer, List<Vector3d> centerRenderPoints, double laneLength,
										Function<Vector3d, Vector3d> modifier, Color4f[] centerLaneColors)
	{
		RenderSystem.LINES.begin(renderer, RenderMode.DEPTH_COLOR);

		if (centerLaneColors.length > 1)
		{
			// Dashed line: the lane is cut into equal pieces that cycle through the given colors
			// TODO: implement a lengthOfDashes/gapsBetweenDashes variable
			int numberSegments = 10;
			double segmentLength = laneLength / Double.valueOf(numberSegments);
			int colorIndex = 0;
			double currentLength = 0;
			double rest = 0;
			Vector3d start = modifier.apply(centerRenderPoints.get(0));

			for (int i = 0; i < centerRenderPoints.size() - 1; i++)
			{
				double divLength = centerRenderPoints.get(i).distanceTo(centerRenderPoints.get(i + 1));

				// currentLength is the distance reached along the current pair of points; each
				// pass ends a dash at the next multiple of segmentLength, or at the pair's end
				// point if that comes first.
				while (currentLength <= divLength)
				{
					boolean changeColor = false;

					// A dash cut short at the previous pair's end point is finished first, using
					// its leftover length.
					if (rest > 0)
					{
						currentLength = rest;
						rest = 0;
					}
					else
					{
						currentLength += segmentLength;
					}

					Vector3d end;

					if (divLength <= currentLength)
					{
						end = modifier.apply(centerRenderPoints.get(i + 1));
					}
					else
					{
						end = modifier.apply(centerRenderPoints.get(i).add(
								centerRenderPoints.get(i + 1).subtract(
										centerRenderPoints.get(i)).multiply(
										currentLength / divLength)));
						// Only a dash that ends inside the pair switches colour; a dash that runs
						// past the end point keeps its colour so that the leftover continues it.
						changeColor = true;
					}

					RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR, start.add(0, 0.25, 0), end.add(0, 0.25, 0),
							RenderProperties.of(centerLaneColors[colorIndex]));

					if (changeColor)
					{
						colorIndex = colorIndex + 1 < centerLaneColors.length ? colorIndex + 1 : 0;
					}

					start = end;
				}

				// Trace with segmentLength 2 and a pair 5 apart: dashes end at 2 and 4 with colour
				// changes, then 6 overshoots, so the line runs to the end point and rest becomes
				// 1, which the next pair draws first.
				rest = currentLength - divLength;
				currentLength = 0;
			}
		}
		else
		{
			// With one colour, each consecutive pair is joined by a single line in
			// centerLaneColors[0].
			for (int i = 0; i < centerRenderPoints.size() - 1; i++)
			{
				Vector3d start = modifier.apply(new Vector3d(centerRenderPoints.get(i).x,
						centerRenderPoints.get(i).y + 0.25, centerRenderPoints.get(i).z));
				Vector3d end = modifier.apply(new Vector3d(centerRenderPoints.get(i + 1).x,
						centerRenderPoints.get(i + 1).y + 0.25, centerRenderPoints.get(i + 1).z));

				RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR, start, end, RenderProperties.of(centerLaneColors[0]));
			}
		}

		RenderSystem.LINES.end(renderer, RenderMode.DEPTH_COLOR);
	}

	public static void renderText(Renderer renderer, Vector3d modifiedCenter, RoadSegmentProperties properties)
	{
		// A negative capacity draws no label, zero is shown in red, and any positive value in
		// yellow.
		if (properties.getCapacity() >= 0)
		{
			String text = TextBuilder.of(properties.getCapacity() == 0 ? TextColor.RED : TextColor.YELLOW)
					.text("Capacity: " + properties.getCapacity())
					.toMCString();
			RenderUtil.renderFloatingText(renderer, new ArrayList<>(Arrays.asList(text)), modifiedCenter, 1.5F, true, false);
		}
	}

	/**
	 * The yaw is mapped to one of 8 sectors through MathUtil.getRotationSector: sectors 0/7 and
	 * 3/4 are blue, 1/2 and 5/6 are red, and 0/7 and 5/6 are shifted by add(-0.3f); any other
	 * sector value gives opaque dark grey.
	 */
	private static Color4f getRoadColorFromYaw(float yaw)
	{
		int sector = MathUtil.getRotationSector(yaw, 8);
		switch (sector)
		{
			case 0:
			case 7:
				return TSColors.OCEAN_BLUE.add(-0.3f);
			case 1:
			case 2:
				return TSColors.CHRISTMAS_RED;
			case 3:
			case 4:
				return TSColors.OCEAN_BLUE;
			case 5:
			case 6:
				return TSColors.CHRISTMAS_RED.add(-0.3f);
			default:
				return new Color4f(0.2f, 0.2f, 0.2f, 1);
		}
	}

	/**
	 * Every setter returns this so calls can be chained, and all three flags start true.
	 */
	public static class Properties
	{
		private Function<Float, Color4f> expanseColorSupplier = RoadSegmentRenderer::getRoadColorFromYaw;
		/**
		 * Segments that cannot spawn non-persistent traffic get two reds, which renderLaneCenter
		 * draws as dashes; all other segments get one baby blue, which is drawn as a solid line.
		 */
		private Function<RoadSegment, Color4f[]> centerColorSupplier = roadSegment ->
		{
			if (!roadSegment.canSpawnNonPersistentTraffic())
			{
				return new Color4f[]{TSColors.CHRISTMAS_RED, TSColors.CHRISTMAS_RED.add(-0.2f)};
			}
			else
			{
				return new Color4f[]{TSColors.BABY_BLUE};
			}
		};
		private boolean renderExpanse = true;
		private boolean renderCenter = true;
		private boolean renderText = true;

		public Properties()
		{
		}

		public Function<Float, Color4f> getExpanseColorSupplier()
		{
			return expanseColorSupplier;
		}

		public Function<RoadSegment, Color4f[]> getCenterColorSupplier()
		{
			return centerColorSupplier;
		}

		public boolean isRenderCenter()
		{
			return renderCenter;
		}

		public boolean isRenderExpanse()
		{
			return renderExpanse;
		}

		public boolean isRenderText()
		{
			return renderText;
		}

		public Properties setExpanseColorSupplier(Function<Float, Color4f> expanseColorSupplier)
		{
			this.expanseColorSupplier = expanseColorSupplier;
			return this;
		}

		public Properties setCenterColorSupplier(Function<RoadSegment, Color4f[]> centerColorSupplier)
		{
			this.centerColorSupplier = centerColorSupplier;
			return this;
		}

		public Properties setRenderText(boolean renderText)
		{
			this.renderText = renderText;
			return this;
		}

		public Properties setRenderCenter(boolean renderCenter)
		{
			this.renderCenter = renderCenter;
			return this;
		}

		public Properties setRenderExpanse(boolean renderExpanse)
		{
			this.renderExpanse = renderExpanse;
			return this;
		}
	}
}
