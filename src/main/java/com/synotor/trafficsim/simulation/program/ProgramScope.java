package com.synotor.trafficsim.simulation.program;

import com.synotor.trafficsim.util.text.StringUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Scopes form an inclusion tree through children: VEHICLE includes DISPLAY, which in turn includes
 * WORLD.
 */
public enum ProgramScope {

	/**
	 * The ids do not follow declaration order, so fromId matches on id rather than ordinal. An
	 * unknown id gives WORLD.
	 */
	WORLD(0, "World", true),
	DISPLAY(2, "Display", true, WORLD),
	VEHICLE(1, "Vehicle", true, DISPLAY),
	TRAFFIC_LIGHT_CONTROLLER(3, "Traffic Light Controller", true, WORLD),
	DETECTOR(4, "Detector", true, WORLD);

	private final int id;
	public final String title;
	public final boolean canBeMainScope; // Whether this scope can be set as the scope of the entire program
	private Set<ProgramScope> children;

	ProgramScope(int id, String title, boolean canBeMainScope, ProgramScope... children) {
		this.children = new LinkedHashSet<>();
		this.id = id;
		this.title = title;
		this.canBeMainScope = canBeMainScope;

		for (ProgramScope child : children) {
			this.children.add(child);
		}
	}

	public static ProgramScope fromId(int id) {
		for (ProgramScope s : values()) {
			if (s.id == id) {
				return s;
			}
		}

		return WORLD;
	}

	/**
	 * Returns whether the scope can use the program with the provided scope.
	 *
	 * @param other A different scope
	 * @return If they match
	 */
	public boolean includes(ProgramScope other) {
		// A scope includes itself and, recursively, everything its children include, so VEHICLE
		// includes WORLD.
		if (this == other) {
			return true;
		}

		for (ProgramScope child : children) {
			if (!child.includes(other)) continue;
			return true;
		}

		return false;
	}

	/**
	 * @return The inclusions in a string format
	 */
	public String inclusionsAsString() {
		return StringUtil.listToString(children, scope -> scope.title);
	}

	/**
	 * Gets the next program scope. If there is none, it defaults to the first program scope.
	 *
	 * @param onlyMainScope Whether the search should be restricted to program scopes that can be used as the scope of the entire program
	 * @return The next program scope
	 */
	public ProgramScope next(boolean onlyMainScope) {
		// The last constant, or one whose canBeMainScope differs from onlyMainScope, returns the
		// first constant.
		for (int i = 0; i < values().length - 1; i++) {
			if (values()[i].canBeMainScope == onlyMainScope && values()[i] == this) {
				return values()[i + 1];
			}
		}

		return ProgramScope.values()[0];
	}

	public int getId() {
		return id;
	}

}
