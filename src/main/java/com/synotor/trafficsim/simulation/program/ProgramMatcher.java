package com.synotor.trafficsim.simulation.program;

/**
 * Represents an object that is able to run a program
 */
public interface ProgramMatcher {

	/**
	 * @return the ProgramMatcherGroup of this object
	 */
	ProgramMatcherGroup getProgramMatcherGroup();

	/**
	 * Sets the ProgramMatcherGroup
	 * @param programMatcherGroup the ProgramMatcherGroup
	 */
	void setProgramMatcherGroup(ProgramMatcherGroup programMatcherGroup);

}
