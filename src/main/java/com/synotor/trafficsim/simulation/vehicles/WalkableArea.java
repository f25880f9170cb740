/*
 * Models the surfaces on a vehicle where entities can stand, as a list of quadrilateral Sections,
 * each tagged with a SectionType and its display color. Queries take a point in the vehicle's own
 * frame, which normPosition derives from a world position. They first keep the sections whose
 * outline contains x/z, then cast a vertical line onto each section's plane to find the surface
 * height, keeping hits within maxVerticalDistance. Entrance and hop lookups then pick sections by
 * type.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Quadrilateral;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class WalkableArea
{
	public enum SectionType
	{
		DEFAULT(TSColors.BABY_BLUE.withAlpha(0.6F)),
		ENTRANCE(TSColors.EMERALD_GREEN.withAlpha(0.6F)),
		HOP_TOW(TSColors.BRIGHT_YELLOW.withAlpha(0.6F)),
		HOP_TRAILER(TSColors.BRIGHT_YELLOW.withAlpha(0.6F));

		private final Color4f color;

		SectionType(final Color4f color)
		{
			this.color = color;
		}

		public Color4f getColor()
		{
			return this.color;
		}
	}

	public static class Section extends Quadrilateral
	{
		/**
		 * Reads a split pack line. split[1] to split[12] are four x/y/z corners, and split[13] is
		 * the type name, matched case-insensitively. A short array, a bad number or an unknown
		 * type throws.
		 */
		public static Section fromPackLine(final String[] split)
		{
			final Vector3d p0 = new Vector3d(Double.parseDouble(split[1]), Double.parseDouble(split[2]), Double.parseDouble(split[3]));
			final Vector3d p1 = new Vector3d(Double.parseDouble(split[4]), Double.parseDouble(split[5]), Double.parseDouble(split[6]));
			final Vector3d p2 = new Vector3d(Double.parseDouble(split[7]), Double.parseDouble(split[8]), Double.parseDouble(split[9]));
			final Vector3d p3 = new Vector3d(Double.parseDouble(split[10]), Double.parseDouble(split[11]), Double.parseDouble(split[12]));

			final SectionType sectionType = SectionType.valueOf(split[13].toUpperCase());

			return new Section(p0, p1, p2, p3).setSectionType(sectionType);
		}

		private SectionType sectionType = SectionType.DEFAULT;

		public Section(final Vector3d p1, final Vector3d p2, final Vector3d p3, final Vector3d p4)
		{
			super(p1, p2, p3, p4);
		}

		public SectionType getSectionType()
		{
			return this.sectionType;
		}

		public Section setSectionType(final SectionType sectionType)
		{
			this.sectionType = sectionType;
			return this;
		}
	}

	private List<Section>sections = new ArrayList<>();

	/**
	 * Subtracts the movable's location, then rotates by the X rotation and by -(360 - Y rotation)
	 * degrees around Y. For example, a Y rotation of 90 gives -270 degrees, which is the same turn
	 * as +90.
	 */
	public static Vector3d normPosition(final Movable movable, final Vector3d pos)
	{
		final Vector3d vehicleRelativeCoords = pos.subtract(movable.getLocation());
		return new Vector3d(vehicleRelativeCoords.x, vehicleRelativeCoords.y, vehicleRelativeCoords.z)
			.rotateX((float)Math.toRadians(movable.getXRotation()))
			.rotateY((float)Math.toRadians(-(360.0F - movable.getYRotation())));
	}

	public boolean isWalkable(final double x, final double y, final double z, final double maxVerticalDistance)
	{
		return !this.getSectionsAt(x, y, z, maxVerticalDistance).isEmpty();
	}

	/**
	 * Returns the first ENTRANCE section in list order that lies within reach, with its surface
	 * point, or null.
	 */
	public Tuple2d<Section, Vector3d> getEnterLocationAt(final double x, final double y, final double z, final double maxVerticalDistance)
	{
		final List<Tuple2d<Section, Vector3d>> sections = this.getSectionsAt(x, y, z, maxVerticalDistance);
		for(final Tuple2d<Section, Vector3d> s : sections)
			if(s.getFirst().getSectionType() == SectionType.ENTRANCE)
				return s;
		return null;
	}

	@Nullable
	public Tuple2d<Section, Vector3d> getHopLocation(final SectionType type)
	{
		for(final Section section : this.sections)
			if(section.getSectionType() == type)
			{
				// The hop point is the midpoint of the diagonal from corner 0 to corner 2.
				final Vector3d hopLoc = section.getPoint(0).add(section.getPoint(2).subtract(section.getPoint(0)).multiply(0.5));
				return new Tuple2d<>(section, hopLoc);
			}

		return null;
	}

	public List<Tuple2d<Section, Vector3d>> getSectionsAt(final double x, final double y, final double z, final double maxVerticalDistance)
	{
		final List<Tuple2d<Section, Vector3d>> result = new ArrayList<>();
		for(final Section s : this.getSectionsAt(x, z))
		{
			// The plane is taken through the first three corners, and the line runs straight up
			// through the query point. The distance is therefore the vertical gap, and the result
			// keeps the query's x and z with the surface's y.
			final Vector3d intersection = MathUtil.intersectionLinePlane3d(new Vector3d(x, y, z), new Vector3d(0.0, 1.0, 0.0),
				s.getPoint(0), s.getPoint(1), s.getPoint(2));
			final double distance = intersection.distanceTo(x, y, z);
			if(distance > maxVerticalDistance)
				continue;
			result.add(new Tuple2d<>(s, new Vector3d(x, intersection.y, z)));
		}
		return result;
	}

	/**
	 * This is a 2D test on x and z only. Height is handled by the overload above.
	 */
	public List<Section> getSectionsAt(final double x, final double z)
	{
		final List<Section> result = new ArrayList<>();
		for(final Section s : this.sections)
		{
			if(s.containsPoint(x, z))
				result.add(s);
		}
		
		return result;
	}
	
	public List<Section> getSections()
	{
		return this.sections;
	}
}
