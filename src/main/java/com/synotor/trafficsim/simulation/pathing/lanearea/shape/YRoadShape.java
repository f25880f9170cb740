package com.synotor.trafficsim.simulation.pathing.lanearea.shape;

import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.java.CycleEnum;
import com.synotor.trafficsim.util.java.IdentifiableEnum;

/**
 * Vertical profile of a lane over its horizontal length. Progress runs from 0 at the start to 1 at
 * the end.
 */
public interface YRoadShape {
	/**
	 * Returns the world Y-coordinate at a progress along the xz map
	 * Takes the movesDown variable into account
	 */
	public double getYAtProgress(float progress);
	
	/**
	 * Returns the pitch at a progress along the xz map
	 * Takes the movesDown variable into account
	 */
	public float getPitchAtProgress(float progress);
	public double getMinY();
	public double getMaxY();

	/**
	 * Ids are given explicitly rather than taken from the ordinal, so reordering the constants
	 * doesn't change getId.
	 */
	public enum Type implements IdentifiableEnum, CycleEnum<Type>{
		LINEAR(0),
		SINAL(1),
		CIRCLE_STRAIGHT_CIRCLE(2);
		private final int id;
		
		private Type(int id) {
			this.id = id;
		}
		
		@Override
		public int getId() {
			return id;
		}
		
		public String getLocalizedName() {
			
			switch (this) {
			case LINEAR:
				return Lang.gui("roadshape.linear");
			case SINAL:
				return Lang.gui("roadshape.sinal");
			case CIRCLE_STRAIGHT_CIRCLE:
				return Lang.gui("roadshape.circlestraightcircle");
			// Reached only by a constant that has no case here.
			default:
				return "ERROR";
			}
		}
		
	}
}
