package com.synotor.trafficsim.simulation.program;

import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;

import javax.annotation.Nullable;

/**
 * Contains information about how a ProgramMatcher can find its Program to run
 */
public class ProgramMatcherGroup {

	/** Defines if the custom program should be used, or the program with the programId */
	private boolean useCustomProgram = true;
	/** Custom program */
	private Program customProgram = null;
	/** Program id */
	private String programId = "";

	/**
	 * The defaults select a custom program that is null, so tryFindProgram returns null until one
	 * is set.
	 */
	public ProgramMatcherGroup() {}

	public ProgramMatcherGroup(String programId, Program customProgram, boolean useCustomProgram) {
		this.programId = programId;
		this.customProgram = customProgram;
		this.useCustomProgram = useCustomProgram;
	}

	/**
	 * @return a copy of this ProgramMatcherGroup
	 */
	public ProgramMatcherGroup copy() {
		ProgramMatcherGroup copy = new ProgramMatcherGroup();
		copy.useCustomProgram = this.useCustomProgram;
		if (customProgram != null) {
			// The copy holds its own Program object, filled through copyFrom, rather than sharing
			// the original's.
			copy.customProgram = new Program(customProgram.getScope(), customProgram.getGlobalDataID());
			copy.customProgram.copyFrom(this.customProgram);
		}
		copy.programId = new String(this.programId);
		return copy;
	}

	/**
	 * Tries to find the program
	 * @return the Program
	 */
	@Nullable
	public Program tryFindProgram() {
		// Either branch can return null. The id is looked up in GlobalSimulationData with null as
		// the first argument.
		return this.useCustomProgram ? this.customProgram : (Program) GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, this.programId);
	}

	public String getProgramId() {
		return programId;
	}

	/**
	 * Sets the program id
	 * @param programId the program id
	 */
	public void setProgramId(String programId) {
		// A null id is ignored and the previous id is kept.
		if (programId == null) {
			return;
		}
		this.programId = programId;
	}

	public boolean isUseCustomProgram() {
		return this.useCustomProgram;
	}

	public void setUseCustomProgram(boolean useCustomProgram) {
		this.useCustomProgram = useCustomProgram;
	}

	public Program getCustomProgram() {
		return customProgram;
	}

	public void setCustomProgram(Program customProgram) {
		this.customProgram = customProgram;
	}

	@Override
	public String toString() {
		// An empty id prints as "/".
		return "Program: " + (this.useCustomProgram ? "Custom" : this.programId.isEmpty() ? "/" : this.programId);
	}

}
